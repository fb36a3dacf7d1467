/*
 * Gson model of five banner groups keyed "1" to "5". buildFirstItems collects the first non-null
 * entry of each non-empty group, in group order, and caches the result in firstItems.
 * firstItemCount builds that cache only when it is absent, so it reuses earlier results until
 * buildFirstItems is called again.
 */
package cn.obbetor.android.client.route.home.homeview;

import cn.obbetor.android.client.api.model.BannerInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroups implements Cloneable {

    @SerializedName("1")
    public List<BannerInfo> group1;

    @SerializedName("2")
    public List<BannerInfo> group2;

    @SerializedName("3")
    public List<BannerInfo> group3;

    @SerializedName("4")
    public List<BannerInfo> group4;

    @SerializedName("5")
    public List<BannerInfo> group5;

    /**
     * Not copied by the copy constructor, so a copy builds its own list on first use.
     */
    ArrayList<BannerInfo> firstItems;

    /**
     * Copies list references, not elements, so both objects share the same group lists.
     */
    public ServiceGroups(final ServiceGroups other) {
        group1 = other.getGroup1();
        group2 = other.getGroup2();
        group3 = other.getGroup3();
        group4 = other.getGroup4();
        group5 = other.getGroup5();
    }

    public List<BannerInfo> getGroup1() {
        return group1;
    }
    public List<BannerInfo> getGroup2() {
        return group2;
    }
    public List<BannerInfo> getGroup3() {
        return group3;
    }
    public List<BannerInfo> getGroup4() {
        return group4;
    }
    public List<BannerInfo> getGroup5() {
        return group5;
    }

    /**
     * Rebuilds the list on every call. With group1 = [a, b], group2 empty, group3 null, group4 =
     * [null, d] and group5 = [e], the result is [a, e], because group4's first entry is null.
     */
    public ArrayList<BannerInfo> buildFirstItems() {
        firstItems = new ArrayList<BannerInfo>();

        if ( getGroup1() != null && getGroup1().size() > 0 && getGroup1().get(0) != null ) {
            firstItems.add(getGroup1().get(0));
        }
        if ( getGroup2() != null && getGroup2().size() > 0 && getGroup2().get(0) != null ) {
            firstItems.add(getGroup2().get(0));
        }
        if ( getGroup3() != null && getGroup3().size() > 0 && getGroup3().get(0) != null ) {
            firstItems.add(getGroup3().get(0));
        }
        if ( getGroup4() != null && getGroup4().size() > 0 && getGroup4().get(0) != null ) {
            firstItems.add(getGroup4().get(0));
        }
        if ( getGroup5() != null && getGroup5().size() > 0 && getGroup5().get(0) != null ) {
            firstItems.add(getGroup5().get(0));
        }

        return firstItems;
    }

    /**
     * Builds the list once when it is missing. Later changes to the groups are not reflected until
     * buildFirstItems runs again.
     */
    public int firstItemCount() {
        if ( firstItems == null ) {
            buildFirstItems();
        }

        return firstItems.size();
    }
}
