/*
 * Holds the home-screen ad configuration: a server ad list, a switch interval and two client-side
 * discovery lists. The filter methods trim each list in place to entries whose HomeAd.isActive()
 * holds at call time, and each reports through its return value whether it changed anything.
 * getSwitchSpace and filterAds also normalise state as they run, by writing a default interval or
 * replacing a null list.
 */
package cn.obbetor.android.client.route.home.homeview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdConfig implements Serializable, Cloneable {

    @SerializedName("ads")
    public List<HomeAd> ads;

    @SerializedName("switch_space")
    public int switchSpace;

    /**
     * Both lists start empty rather than null, so filterDiscovery and filterActive can iterate
     * them as long as nobody assigns null.
     */
    public List<HomeAd> discoveryItems = new ArrayList<>(0);
    public List<HomeAd> discoveryActive = new ArrayList<>(0);

    private String describeDiscovery() {
        int discoverySize = 0;

        if ( discoveryItems != null ) {
            discoverySize = discoveryItems.size();
        }

        return "discovery.size = " + discoverySize;
    }

    /**
     * Writes 10 back into the field when the value is zero or negative, so a parsed 0 becomes 10
     * on the first call.
     */
    public int getSwitchSpace() {
        if ( switchSpace <= 0 ) {
            switchSpace = 10;
        }

        return switchSpace;
    }

    /**
     * Replaces a null ads list with an empty one first. Returns true only when at least one entry
     * was removed: with 3 ads of which 1 has expired, ads keeps the other 2 and the result is
     * true. When every ad is active, the list is left as it is and the result is false.
     */
    public boolean filterAds() {
        List<HomeAd> activeAds = new ArrayList<HomeAd>(0);
        if ( ads == null ) {
            ads = new ArrayList<HomeAd>();
        }

        for (HomeAd ad : ads ) {
            if ( ad.isActive() ) {
                activeAds.add(ad);
            }
        }

        if ( activeAds.size() == ads.size() ) {
            return false;
        }

        ads.clear();
        ads.addAll(activeAds);

        return true;
    }

    /**
     * Works differently from filterAds. When no item is active, discoveryItems is left untouched
     * and the result is false. Otherwise the list is rebuilt and the result is true, even when
     * nothing was removed, so 2 items that are both active still give true.
     */
    public boolean filterDiscovery() {
        List<HomeAd> activeItems = new ArrayList<HomeAd>(0);

        for (HomeAd ad : discoveryItems ) {
            if ( ad.isActive() ) {
                activeItems.add(ad);
            }
        }

        if ( activeItems.size() == 0 ) {
            return false;
        }

        discoveryItems.clear();
        discoveryItems.addAll(activeItems);

        return true;
    }

    /**
     * super.clone() copies field references only, so the clone shares ads and both discovery lists
     * with the original. Filtering one also changes the other.
     */
    @Override
    protected Object clone() {
        try {
            AdConfig config = (AdConfig) super.clone();

            return config;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Applies the same rule as filterDiscovery to discoveryActive: it returns false and keeps the
     * list when nothing is active.
     */
    public boolean filterActive() {
        List<HomeAd> activeItems = new ArrayList<HomeAd>(0);

        for (HomeAd ad : discoveryActive ) {
            if ( ad.isActive() ) {
                activeItems.add(ad);
            }
        }

        if ( activeItems.size() == 0 ) {
            return false;
        }

        discoveryActive.clear();
        discoveryActive.addAll(activeItems);

        return true;
    }

    public String describeAds() {
        int adsSize = 0;
        if ( ads != null ) {
            adsSize = ads.size();
        }

        return "ads.size = " + adsSize;
    }

    /**
     * For example "ads.size = 2, discovery.size = 0". discoveryActive is not included.
     */
    @Override
    public String toString() {
        return describeAds() + ", " + describeDiscovery();
    }
}
