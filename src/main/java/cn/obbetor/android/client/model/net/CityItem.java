/*
 * Serializable city entry that Gson reads from city_id, name, index and hot, all kept as Strings.
 * It implements ChineseNamed by returning the city name, and copy builds a separate CityItem with
 * the same four values.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.order.booking.city.sort.ChineseNamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityItem implements Serializable,ChineseNamed {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6443586433333377788L;
    
    @SerializedName("city_id")
    public String             city_id;
    
    @SerializedName("name")
    public String             name;
    
    @SerializedName("index")
    public String             index;
    
    @SerializedName("hot")
    public String             hot;

    public CityItem(String city_id, String name, String index, String hot) {
        super();
        this.city_id = city_id;
        this.name = name;
        this.index = index;
        this.hot = hot;
    }

    public CityItem() {
    
    }

    public String getCity_id() {
        return city_id;
    }

    public String getHot() {
        return hot;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
    @Override
    public String chinese() {
        return name;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    /**
     * Copies through the setters into a new instance; the Strings are shared, since String is
     * immutable, and later setter calls on one object do not change the other.
     */
    public CityItem copy() {
        CityItem item = new CityItem();
        item.setCity_id(city_id);
        item.setHot(hot);
        item.setIndex(index);
        item.setName(name);
        return item;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

}
