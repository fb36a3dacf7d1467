package cn.obbetor.android.client.business.order.poll.city;

import cn.obbetor.android.client.model.net.CityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the city list the city picker last loaded and searches it by name. The search runs on the
 * calling thread and reports through the callback before it returns.
 */
public class CityDataManager {

    private static CityDataManager instance;

    private List<CityItem> cities = new ArrayList<>();

    public static CityDataManager getInstance() {
        if (instance == null) {
            instance = new CityDataManager();
        }
        return instance;
    }

    public void setCities(List<CityItem> cities) {
        this.cities = cities;
    }

    /**
     * Reports every city whose name contains the keyword, in list order.
     */
    public void search(String keyword, CitySearchCallback callback) {
        List<CityItem> result = new ArrayList<>();
        for (CityItem item : cities) {
            if (item.getName() != null && item.getName().contains(keyword)) {
                result.add(item);
            }
        }
        callback.onResult(result);
    }

    public interface CitySearchCallback {
        void onResult(List<CityItem> list);
    }
}
