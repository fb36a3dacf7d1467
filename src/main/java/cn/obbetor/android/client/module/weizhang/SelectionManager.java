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


    private static List<PlateProvince> cities = new ArrayList<>();
    private static List<CityItem2> selected = new ArrayList<>();

    public static void setCities(List<PlateProvince> list) {
        cities.clear();
        cities.addAll(list);
    }

    public static List<PlateProvince> getCities() {
        return cities;
    }

    public static CityItem2 findDefaultViolation() {
        return findViolationById(1);
    }

    public static StorageNew<PlateCityData> cityStorage = new StorageNew<>(AppConstants.GSON, PlateCityData.class,
            "cn.obbetor.android.client.module.weizhang.data.WeizhangCityResponse");

    public static StorageNew<CarInfo> carInfoStorage = new StorageNew<>(AppConstants.GSON, CarInfo.class,
            "cn.obbetor.android.client.module.weizhang.data.CarInfo");

    public static List<CityItem2> getSelectedViolations() {
        return selected;
    }

    public static String getSelectedIdsString() {
        StringBuilder sb = new StringBuilder();
        for (CityItem2 item : selected) {
            sb.append(item.name+";");
        }
        return sb.toString();
    }

    public static boolean removeSelected(CityItem2 violation) {
        if (violation == null) return false;
        for (CityItem2 item : selected) {
            if (violation.id == item.id) {
                item.setSelected(false);
                selected.remove(item);
                return true;
            }
        }
        return false;
    }

    public static CityItem2 findViolationById(int id) {
        for (PlateProvince plate : cities) {
            if (plate == null || plate.violations == null) continue;
            for (CityItem2 item : plate.violations) {
                if (id == item.id) return item;
            }
        }
        return null;
    }

    public static boolean addSelected(CityItem2 violation) {
        if (violation == null || selected.size() > 3) {
            return false;
        }
        for (CityItem2 item : selected) {
            if (violation.id == item.id) {
                item.setSelected(true);
                return true;
            }
        }
        violation.setSelected(true);
        selected.add(violation);
        return true;
    }

    public static void clearSelected() {
        selected.clear();
    }
}
