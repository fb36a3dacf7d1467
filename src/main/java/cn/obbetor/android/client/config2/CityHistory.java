package cn.obbetor.android.client.config2;

import cn.obbetor.android.client.model.net.CityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Destination cities kept for the life of the process; the city picker shows them instead of
 * fetching the city list while the list is not empty.
 */
public class CityHistory {

    private static final List<CityItem> CITIES = new ArrayList<>();

    public static List<CityItem> getCities() {
        return CITIES;
    }
}
