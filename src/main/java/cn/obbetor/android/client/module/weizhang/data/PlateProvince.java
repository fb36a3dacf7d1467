/*
 * One province with its code, name and city list; hasMultipleCities is false for a null list, an
 * empty list or a single city.
 */
package cn.obbetor.android.client.module.weizhang.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlateProvince implements Serializable {
    
    public String code; // 省份code

    public String name;

    public ArrayList<CityItem2> cities;
    
    public boolean hasMultipleCities() {
        return cities != null && cities.size() > 1;
    }
}
