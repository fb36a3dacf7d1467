/*
 * Keeps a process-wide, static province/city list and a separate list of chosen cities, plus two
 * StorageNew instances for city data and car info. Callers fill the province list through
 * saveProvinces before findCity or createDefaultCity can return anything, since both search only
 * that list. The add and remove methods set each CityItem2's flag through setSelected as it enters
 * or leaves the selected list, so the flag and the list stay in step. clearSelection empties the
 * list without resetting those flags.
 */
package cn.obbetor.android.client.module.weizhang;

import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.weizhang.data.CarInfo;
import cn.obbetor.android.client.module.weizhang.data.CityItem2;
import cn.obbetor.android.client.module.weizhang.data.PlateCityData;
import cn.obbetor.android.client.module.weizhang.data.PlateProvince;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护城市数据与已选项
 */
public class SelectionManager {


    /**
     * Filled in place by saveProvinces, so a reference handed out by getProvinces sees later
     * updates.
     */
    private static List<PlateProvince> cities = new ArrayList<>();
    private static List<CityItem2> selected = new ArrayList<>();

    public static void saveProvinces(List<PlateProvince> list) {
        cities.clear();
        cities.addAll(list);
    }

    public static List<PlateProvince> getProvinces() {
        return cities;
    }

    public static CityItem2 createDefaultCity() {
        // Returns null until saveProvinces has loaded a city whose id is 1.
        return findCity(1);
    }

    public static StorageNew<PlateCityData> cityStorage = new StorageNew<>(AppConstants.GSON, PlateCityData.class,
            "cn.obbetor.android.client.module.weizhang.data.WeizhangCityResponse");

    public static StorageNew<CarInfo> carStorage = new StorageNew<>(AppConstants.GSON, CarInfo.class,
            "cn.obbetor.android.client.module.weizhang.data.CarInfo");

    public static List<CityItem2> getSelectedCities() {
        return selected;
    }

    public static String getSelectedCityText() {
        StringBuilder sb = new StringBuilder();
        // Each name is followed by a semicolon, so cities "A" and "B" give "A;B;" and an empty
        // selection gives "".
        for (CityItem2 item : selected) {
            sb.append(item.name+";");
        }
        return sb.toString();
    }

    public static boolean removeSelectedCity(CityItem2 violation) {
        if (violation == null) return false;
        // Matches by id, not by reference; removing inside the loop works only because the method
        // returns right after.
        for (CityItem2 item : selected) {
            if (violation.id == item.id) {
                item.setSelected(false);
                selected.remove(item);
                return true;
            }
        }
        return false;
    }

    public static CityItem2 findCity(int id) {
        for (PlateProvince plate : cities) {
            // Skips null provinces and provinces without a city list; the first match in province
            // order wins.
            if (plate == null || plate.cities == null) continue;
            for (CityItem2 item : plate.cities) {
                if (id == item.id) return item;
            }
        }
        return null;
    }

    public static boolean addSelectedCity(CityItem2 violation) {
        // The size check runs before adding, so sizes 0 to 3 accept and the list can reach four
        // entries; at four, both new and repeated cities are refused.
        if (violation == null || selected.size() > 3) {
            return false;
        }
        for (CityItem2 item : selected) {
            // An id already present re-flags the stored item, not the argument, and nothing is
            // added twice.
            if (violation.id == item.id) {
                item.setSelected(true);
                return true;
            }
        }
        violation.setSelected(true);
        selected.add(violation);
        return true;
    }

    public static void clearSelection() {
        selected.clear();
    }
}
