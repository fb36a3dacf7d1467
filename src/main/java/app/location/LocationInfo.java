/*
 * Plain serializable record of one location fix, filled by the location managers and carried
 * inside broadcast intents. Identity for equals and hashCode rests only on latitude and longitude,
 * so two fixes at the same point with different times or names are equal.
 */
package app.location;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public int locType;
    public String provider;
    public long time;
    public double latitude;
    public double longitude;
    public float radius;
    public float speed;
    public float bearing;
    public String cityCode = "";
    public String city;
    public String address;
    public String coordType;
    public int flag = 1;
    public String name;
    public String description;
    public String type;
    public String id;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof LocationInfo) {
            LocationInfo anotherLocationInfo = (LocationInfo) o;
            // Only the coordinates are compared, using ==, so a NaN coordinate never equals
            // another object.
            if (anotherLocationInfo.latitude == this.latitude &&
                    anotherLocationInfo.longitude == this.longitude) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so both zeros, which == treats as equal in equals, also
        // get the same hash.
        long latBits = Double.doubleToLongBits(latitude + 0.0);
        long lngBits = Double.doubleToLongBits(longitude + 0.0);
        int result = (int) (latBits ^ (latBits >>> 32));
        return 31 * result + (int) (lngBits ^ (lngBits >>> 32));
    }

    interface LocationSource {
        int SOURCE_UNKNOWN = 0;

        int SOURCE_GPS = 1;

        int SOURCE_NETWORK = 2;

        int SOURCE_OTHER = 3;
    }

    @Override
    public String toString() {
        return "lat= " + latitude + " ,lng= " + longitude + " ,name= " + name;
    }
}
