package cn.obbetor.android.client.model.beans;

/**
 * A city of the city picker.
 */
public class CityInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
