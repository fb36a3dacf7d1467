// Stand-in for the map SDK's place server (no registry serves it): a small table of places in each city the app's city list offers, that the search and location stand-ins answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class StubPlaces {
    // name, address, city, district, lat, lng, type
    private static final Object[][] TABLE = {
            {"天安门", "北京市东城区东长安街", "北京市", "东城区", 39.915119, 116.403963, PoiInfo.POITYPE.POINT},
            {"天安门广场", "北京市东城区东长安街", "北京市", "东城区", 39.909187, 116.404177, PoiInfo.POITYPE.POINT},
            {"故宫博物院", "北京市东城区景山前街4号", "北京市", "东城区", 39.924091, 116.403414, PoiInfo.POITYPE.POINT},
            {"中国国家博物馆", "北京市东城区东长安街16号", "北京市", "东城区", 39.911430, 116.407320, PoiInfo.POITYPE.POINT},
            {"人民大会堂", "北京市西城区西长安街", "北京市", "西城区", 39.910410, 116.394840, PoiInfo.POITYPE.POINT},
            {"中山公园", "北京市东城区中华路4号", "北京市", "东城区", 39.914500, 116.397700, PoiInfo.POITYPE.POINT},
            {"前门大街", "北京市东城区前门大街", "北京市", "东城区", 39.899500, 116.404400, PoiInfo.POITYPE.POINT},
            {"王府井百货大楼", "北京市东城区王府井大街255号", "北京市", "东城区", 39.920000, 116.417000, PoiInfo.POITYPE.POINT},
            {"北京站", "北京市东城区毛家湾胡同甲13号", "北京市", "东城区", 39.909860, 116.433560, PoiInfo.POITYPE.POINT},
            {"景山公园", "北京市西城区景山西街44号", "北京市", "西城区", 39.930730, 116.403950, PoiInfo.POITYPE.POINT},
            {"北海公园", "北京市西城区文津街1号", "北京市", "西城区", 39.931660, 116.395430, PoiInfo.POITYPE.POINT},
            {"西单大悦城", "北京市西城区西单北大街131号", "北京市", "西城区", 39.917000, 116.379000, PoiInfo.POITYPE.POINT},
            {"东单", "北京市东城区东长安街", "北京市", "东城区", 39.914400, 116.423800, PoiInfo.POITYPE.SUBWAY_STATION},
            {"外滩", "上海市黄浦区中山东一路", "上海市", "黄浦区", 31.245700, 121.496600, PoiInfo.POITYPE.POINT},
            {"人民广场", "上海市黄浦区人民大道", "上海市", "黄浦区", 31.237300, 121.482300, PoiInfo.POITYPE.POINT},
            {"南京路步行街", "上海市黄浦区南京东路", "上海市", "黄浦区", 31.241200, 121.483500, PoiInfo.POITYPE.POINT},
            {"东方明珠", "上海市浦东新区世纪大道1号", "上海市", "浦东新区", 31.245300, 121.506600, PoiInfo.POITYPE.POINT},
            {"广州塔", "广州市海珠区阅江西路222号", "广州市", "海珠区", 23.112400, 113.330800, PoiInfo.POITYPE.POINT},
            {"北京路步行街", "广州市越秀区北京路", "广州市", "越秀区", 23.129600, 113.275400, PoiInfo.POITYPE.POINT},
            {"世界之窗", "深圳市南山区深南大道9037号", "深圳市", "南山区", 22.540300, 113.979500, PoiInfo.POITYPE.POINT},
            {"华强北", "深圳市福田区华强北路", "深圳市", "福田区", 22.547700, 114.094300, PoiInfo.POITYPE.POINT},
            {"西湖", "杭州市西湖区龙井路1号", "杭州市", "西湖区", 30.247000, 120.154200, PoiInfo.POITYPE.POINT},
            {"河坊街", "杭州市上城区河坊街", "杭州市", "上城区", 30.246800, 120.176700, PoiInfo.POITYPE.POINT},
            {"天府广场", "成都市青羊区人民南路一段", "成都市", "青羊区", 30.663500, 104.072300, PoiInfo.POITYPE.POINT},
            {"春熙路", "成都市锦江区春熙路", "成都市", "锦江区", 30.661900, 104.087300, PoiInfo.POITYPE.POINT},
            {"夫子庙", "南京市秦淮区贡院街152号", "南京市", "秦淮区", 32.026400, 118.795100, PoiInfo.POITYPE.POINT},
            {"新街口", "南京市秦淮区中山南路", "南京市", "秦淮区", 32.047900, 118.784900, PoiInfo.POITYPE.POINT},
            {"黄鹤楼", "武汉市武昌区蛇山西山坡特1号", "武汉市", "武昌区", 30.550200, 114.309300, PoiInfo.POITYPE.POINT},
            {"江汉路步行街", "武汉市江汉区江汉路", "武汉市", "江汉区", 30.584200, 114.289600, PoiInfo.POITYPE.POINT},
    };
    /** The map SDK's code of each city of the table. */
    private static final String[][] CITY_CODES = {{"北京市", "131"}, {"上海市", "289"}, {"广州市", "257"},
            {"深圳市", "340"}, {"杭州市", "179"}, {"成都市", "75"}, {"南京市", "315"}, {"武汉市", "218"}};

    private StubPlaces() {
    }

    /** Every place as a fresh PoiInfo, in table order. */
    private static List<PoiInfo> all() {
        List<PoiInfo> out = new ArrayList<>();
        for (int i = 0; i < TABLE.length; i++) {
            Object[] row = TABLE[i];
            PoiInfo p = new PoiInfo();
            p.name = (String) row[0];
            p.address = (String) row[1];
            p.city = (String) row[2];
            p.area = (String) row[3];
            p.location = new LatLng((Double) row[4], (Double) row[5]);
            p.type = (PoiInfo.POITYPE) row[6];
            p.uid = "stub-poi-" + i;
            out.add(p);
        }
        return out;
    }

    /** Places whose name or address holds the keyword (any, when empty) and whose city matches the city (any, when empty). */
    public static List<PoiInfo> find(String keyword, String city) {
        // This matches by plain substring against the fixed table and gives every hit in one list,
        // unlike the SDK's search, which asks its online service; a null or blank keyword matches
        // every place in the city.
        List<PoiInfo> out = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        for (PoiInfo p : all()) {
            boolean keyOk = key.isEmpty() || p.name.contains(key) || p.address.contains(key);
            if (keyOk && cityMatches(p, city)) out.add(p);
        }
        return out;
    }

    /** The place of the table nearest to the position. */
    public static PoiInfo nearest(double lat, double lng) {
        // Unlike the SDK's reverse geocoding, which asks its online service for places around a
        // position, this picks one place from the fixed table by straight distance in degrees,
        // however far away that place is.
        PoiInfo best = null;
        for (PoiInfo p : all()) {
            if (best == null || Math.hypot(p.location.latitude - lat, p.location.longitude - lng)
                    < Math.hypot(best.location.latitude - lat, best.location.longitude - lng)) {
                best = p;
            }
        }
        return best;
    }

    /** The map SDK's code of the city ("" for a city the table does not hold). */
    public static String cityCode(String city) {
        for (String[] c : CITY_CODES) {
            if (c[0].equals(city)) return c[1];
        }
        return "";
    }

    private static boolean cityMatches(PoiInfo p, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        String c = city.trim();
        String bare = c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
        return p.city.contains(bare) || p.area.contains(bare);
    }
}
