/*
 * A serializable, Gson-mapped place record holding a name, city ids, coordinates, fix metadata and
 * an int state. String getters turn null into "", so callers can compare or concatenate without
 * null checks. Position checks come in two strengths: equals and hashCode need exact lat, lng and
 * name, while isNear and isSameLocation accept a distance under 5. getDisplayName picks the shown
 * text from state, and copyFrom overwrites most fields from another instance.
 */
package cn.obbetor.android.client.location.model;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.MapUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 6174157281422967313L;

	@SerializedName("id")
	public String id;

	@SerializedName("uid")
	public String uid;

	@SerializedName("name")
	public String name;

	@SerializedName("city")
	public String city;

	@SerializedName("cityId")
	public String cityId;

	@SerializedName("sdkCity")
	public String sdkCity;

	@SerializedName("sdkCityId")
	public String sdkCityId;

	@SerializedName("addressDetail")
	public String addressDetail;

	@SerializedName("lat")
	public double lat;

	@SerializedName("lng")
	public double lng;

	@SerializedName("lastUseTime")
	public long lastUseTime;

	@SerializedName("radius")
	public float radius;

	@SerializedName("locType")
	public int locType;

	@SerializedName("speed")
	public float speed;

	@SerializedName("direction")
	public float direction;

	@SerializedName("tag")
	public String tag;

	@SerializedName("state")
	public int state;

	@SerializedName("source")
	public int source;

	@SerializedName("coorTypeValue")
	public String coorTypeValue;

	@SerializedName("locTypeValue")
	public String locTypeValue;

	@SerializedName("timeMilli")
	public long timeMilli;

	@SerializedName("poifrom")
	public String poiFrom;

	public boolean valid;

	public List<LocationSubItem> subItems;

	private static final String CURRENT_POSITION_TEXT = "当前位置";

	private static final String USE_MAP_POINT_TEXT = "使用地图中定位的地点";

	private static final String LOCATE_FAILED_TEXT = "定位失败";

	public static final String LOCATING_TEXT = "正在获取当前位置";

	/**
	 * Both type labels are resolved once, at class initialization, through EDJApp.getInstance(),
	 * so the application instance must exist before LocationInfo is first touched.
	 */
	private static final String BUS_TYPE_LABEL = EDJApp.getInstance().getString(R.string.type_bus);

	private static final String SUBWAY_TYPE_LABEL = EDJApp.getInstance().getString(R.string.type_subway);

    /**
     * SOURCE_MANUAL and SOURCE_AUTO are the only source values isFromSearch accepts; other values,
     * including the default 0, count as not from search.
     */
    public static final int SOURCE_MANUAL = 2;

    public static final int SOURCE_AUTO = 3;

	/**
	 * 是否为公交或地铁线路
	 */
	public static boolean isTransitLine(PoiInfo.POITYPE poiType) {
		boolean isTransitLine = false;
		// A null type is reported as not a transit line rather than being switched on.
		if (poiType == null) {
			return isTransitLine;
		}
		switch (poiType) {
		case BUS_LINE:
		case SUBWAY_LINE:
			isTransitLine = true;
			break;
		default:
			isTransitLine = false;
		}
		return isTransitLine;
	}

	public static LocationInfo create() {
		return new LocationInfo();
	}

	public String getTypeLabel(PoiInfo.POITYPE poiType) {
		String label = "";

		// Unlike isTransitLine, there is no null guard here; switching on a null enum throws
		// NullPointerException, so poiType must be non-null.
		switch (poiType) {
		case BUS_STATION:
			label = BUS_TYPE_LABEL;
			break;
		case SUBWAY_STATION:
			label = SUBWAY_TYPE_LABEL;
			break;
		default:
			label = "";

		}

		return label;
	}

	public boolean isNear(LocationInfo locationInfo) {
		// A null argument counts as near, so callers treat a missing location as matching.
		if (null == locationInfo) {
			return true;
		}

		// The threshold is strictly less than 5 in the units MapUtils.distanceBetween returns; a
		// distance of exactly 5 is not near.
		if (MapUtils.distanceBetween(getLatLng(), locationInfo.getLatLng()) < 5) {
			return true;
		} else {
			return false;
		}
	}

	public String getCity() {
		return city == null ? "" : city;
	}

	public String getCityName() {
		return getCity();
	}

	public String getCityId() {
		return cityId == null ? "" : cityId;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public long getTimeMilli() {
		return timeMilli;
	}

	public String getLocTypeValue() {
		return locTypeValue == null ? "" : locTypeValue;
	}

	public String getCoorTypeValue() {
		return coorTypeValue == null ? "" : coorTypeValue;
	}

	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}

	public String getSdkCity() {
		return sdkCity == null ? "" : sdkCity;
	}

	public String getSdkCityId() {
		return sdkCityId == null ? "" : sdkCityId;
	}

	public String getTag() {
		return tag == null ? "" : tag;
	}

	public String getUid() {
		return uid == null ? "" : uid;
	}

	public boolean isNameEmpty() {
		return TextUtils.isEmpty(name);
	}

	public boolean isFromSearch() {
		return LocationInfo.SOURCE_MANUAL == source || LocationInfo.SOURCE_AUTO == source;
	}

	public boolean isCurrentPosition() {
        // Both the name and the address detail must equal their fixed texts; a matching name alone
        // is not enough.
        return CURRENT_POSITION_TEXT.equals(name) && USE_MAP_POINT_TEXT.equals(addressDetail);
	}

	public boolean hasValidCoordinate() {
		return isValidCoordinate(lat, lng);
	}

	public static boolean isValidCoordinate(double lat, double lng) {
		// Both axes must exceed 0.01 in magnitude, which rejects the default (0, 0); for example
		// (39.9, 0.005) fails while (39.9, 116.4) passes.
		if (Math.abs(lat) > 0.01 && Math.abs(lng) > 0.01) {
			return true;
		}
		return false;
	}

	/**
	 * Compares lat, lng and name only, with exact double equality; a null name matches an empty
	 * one. hashCode is derived from the same fields, so equal objects land in the same hash bucket.
	 */
	@Override
	public boolean equals(Object o) {
		// The instanceof test also rejects null before any field is read.
		if (!(o instanceof LocationInfo)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		LocationInfo other = (LocationInfo) o;
		// Doubles are compared with ==, so 0.0 and -0.0 count as equal, but a NaN coordinate never
		// matches another instance.
		return other.lat == lat && other.lng == lng && other.getName().equals(getName());
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, so the two zeros, which equals treats as equal, also
		// produce the same bits and hash.
		long latBits = Double.doubleToLongBits(lat + 0.0);
		long lngBits = Double.doubleToLongBits(lng + 0.0);
		// XOR of the high and low 32 bits folds each 64-bit pattern into an int, the same folding
		// Double.hashCode uses.
		int result = (int) (latBits ^ (latBits >>> 32));
		result = 31 * result + (int) (lngBits ^ (lngBits >>> 32));
		return 31 * result + getName().hashCode();
	}

	@Override
	public String toString() {

		String result = "";
		// Each entry is written as key="value"& with a trailing ampersand; null fields print as
		// null, and city and cityId appear under the keys edjCity and edjCityId.
		result += String.format("%s=\"%s\"&", "name", name);
		result += String.format("%s=\"%s\"&", "edjCity", city);
		result += String.format("%s=\"%s\"&", "edjCityId", cityId);
		result += String.format("%s=\"%s\"&", "sdkCity", sdkCity);
		result += String.format("%s=\"%s\"&", "sdkCityId", sdkCityId);
		result += String.format("%s=\"%s\"&", "coorTypeValue", coorTypeValue);
		result += String.format("%s=\"%s\"&", "locTypeValue", locTypeValue);
		result += String.format("%s=\"%s\"&", "timeMilli", timeMilli);
		result += String.format("%s=\"%s\"&", "addressDetail", addressDetail);
		result += String.format("%s=\"%s\"&", "LatLng", lat + "," + lng);
		result += String.format("%s=\"%s\"&", "state", state);
		return result;
	}

	public String getAddressDetail() {
		return addressDetail == null ? "" : addressDetail;
	}

	public String getDisplayName() {
		switch (state) {
		// States -3 and -2 always show the failure text, whatever the name holds.
		case -3: // 定位失败
		case -2:
			return LOCATE_FAILED_TEXT;
		case 1:
		case 2:
			// For states 1 and 2, an empty name or one still holding the failure text is replaced
			// by LOCATING_TEXT.
			if (TextUtils.isEmpty(name) || LOCATE_FAILED_TEXT.equals(name)) {
				return LOCATING_TEXT;
			}
			return name;
		default:
			// Any other state returns the raw field, which can be null, unlike getName.
			return name;
		}
	}

	public boolean isLocateFailed() {
		return (state == -2 || state == -3);
	}

	public boolean isSameLocation(LocationInfo other) {
		// Requires a non-null other: isNear accepts null, but other.getName() is then called on
		// it.
		return isNear(other) && getName().equals(other.getName());
	}

	public void copyFrom(LocationInfo other) {

		// Twenty fields are copied; source, poiFrom, valid and subItems keep the receiver's own
		// values, and other must be non-null.
		id = other.id;
		uid = other.uid;
		name = other.name;
		city = other.city;
		cityId = other.cityId;
		addressDetail = other.addressDetail;
		lat = other.lat;
		lng = other.lng;
		lastUseTime = other.lastUseTime;
		radius = other.radius;
		locType = other.locType;
		speed = other.speed;
		direction = other.direction;
		tag = other.tag;
		state = other.state;
		sdkCity = other.sdkCity;
		sdkCityId = other.sdkCityId;
		coorTypeValue = other.coorTypeValue;
		locTypeValue = other.locTypeValue;
		timeMilli = other.timeMilli;

	}

	/**
	 * Note the parameter order, cityId first, then name; all other fields stay at their defaults.
	 */
	public static LocationInfo fromNameAndCityId(String cityId, String name) {
		LocationInfo info = new LocationInfo();
		info.cityId = cityId;
		info.name = name;
		return info;
	}

	/**
	 * Only the coordinates are set; name stays null, so getName returns "" and getDisplayName
	 * follows state 0's default branch.
	 */
	public static LocationInfo fromCoordinates(double lat, double lng) {
		LocationInfo info = new LocationInfo();
		info.lat = lat;
		info.lng = lng;
		return info;
	}

}
