// Stand-in for the map SDK's place server (no registry serves it): a small table of places around the default spot that the search stand-ins answer from.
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
            {"东单地铁站", "北京市东城区东长安街", "北京市", "东城区", 39.914400, 116.423800, PoiInfo.POITYPE.SUBWAY_STATION},
    };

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
        List<PoiInfo> out = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        for (PoiInfo p : all()) {
            boolean keyOk = key.isEmpty() || p.name.contains(key) || p.address.contains(key);
            if (keyOk && cityMatches(p, city)) out.add(p);
        }
        return out;
    }

    private static boolean cityMatches(PoiInfo p, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        String c = city.trim();
        String bare = c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
        return p.city.contains(bare) || p.area.contains(bare);
    }
}
