/*
 * Keeps recently used addresses in three lists (long distance, start, end), loaded from FileStore
 * when the class is first used and sorted newest first. New end addresses go through
 * insertAddress, which updates a matching entry or adds a new one, re-sorts, keeps at most 15
 * entries and writes all three lists back. selectedAddresses is kept in memory only.
 * clearAddresses empties everything and writes null to every stored key.
 */
package cn.obbetor.android.client.config2;

import android.text.TextUtils;

import app.art.android.eplus.util.storage.FileStore;
import cn.obbetor.android.client.location.model.LocationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressCache {

    private static List<LocationInfo> longDistanceAddresses;
    private static List<LocationInfo> startAddresses;
    private static List<LocationInfo> endAddresses;
    /**
     * Never written to FileStore; null until setSelectedAddresses is called and again after
     * clearAddresses.
     */
    private static List<LocationInfo> selectedAddresses;
    private static final String END_ADDRESS_TIP_KEY = "end_address_tip";

    static {
        loadAddresses();
    }

    public static void addEndAddress(LocationInfo info) {

        // clearAddresses empties endAddresses but keeps it as a list, so later inserts are kept.
        // loadAddresses runs only at class load.
        insertAddress(info, endAddresses);
    }

    public static List<LocationInfo> getSelectedAddresses() {
        return selectedAddresses;
    }

    public static List<LocationInfo> getEndAddresses() {
        return endAddresses;
    }

    private static void loadAddresses() {
        // A missing key reads as null and becomes an empty list, so the fields are non-null after
        // loading.
        longDistanceAddresses = (List) FileStore.read("obbetor_addresses_longdistance");
        if (null == longDistanceAddresses) {
            longDistanceAddresses = new ArrayList<LocationInfo>();
        } else {
            sortByTime(longDistanceAddresses);
        }
        startAddresses = (List) FileStore.read("obbetor_addresses_start");

        if (null == startAddresses) {
            startAddresses = new ArrayList<LocationInfo>();
        } else {
            sortByTime(startAddresses);
        }

        endAddresses = (List) FileStore.read("obbetor_addresses_end");
        if (null == endAddresses) {
            endAddresses = new ArrayList<LocationInfo>();
        } else {
            sortByTime(endAddresses);

        }
    }

    private static void saveAddresses() {
        FileStore.write("obbetor_addresses_longdistance", longDistanceAddresses);
        FileStore.write("obbetor_addresses_start", startAddresses);
        FileStore.write("obbetor_addresses_end", endAddresses);
    }

    /**
     * The old list is emptied in place before the reference is replaced, so anyone still holding
     * it sees it empty.
     */
    public static void setSelectedAddresses(List<LocationInfo> addresses) {
        if (selectedAddresses != null && selectedAddresses.size() > 0) {
            selectedAddresses.clear();
        }

        selectedAddresses = addresses;
    }

    private static void sortByTime(List<LocationInfo> addresses) {
        Collections.sort(addresses, new Comparator<LocationInfo>() {

            @Override
            public int compare(LocationInfo info1, LocationInfo info2) {
                // Newest first; the times are compared directly rather than subtracted.
                return info2.lastUseTime < info1.lastUseTime ? -1
                        : (info2.lastUseTime == info1.lastUseTime ? 0 : 1);
            }
        });
    }

    /**
     * An entry matches when it has a non-empty uid equal to the new one, or isSameLocation returns
     * true; only the first match is updated.
     */
    private static void insertAddress(LocationInfo com, List<LocationInfo> addresses) {
        if (addresses == null) {
            return;
        }

        boolean isNeedInsert = true;

        for (LocationInfo item : addresses) {
            if ((!TextUtils.isEmpty(item.getUid()) && (item.getUid().equals(com.getUid())))
                    || item.isSameLocation(com)) {
                item.copyFrom(com);
                // Copies coordinates from com again and stamps the matched entry with the current
                // time, so after sorting it moves to the front.
                copyLocation(item, com);
                isNeedInsert = false;
                break;
            }
        }

        if (isNeedInsert) {
            // The current time puts the new entry first after sorting; for example, with 15
            // entries plus this one, the oldest, last after sorting, is removed.
            com.lastUseTime = System.currentTimeMillis();

            addresses.add(com);
        }

        sortByTime(addresses);
        while (addresses.size() > 15) {
            addresses.remove(addresses.size() - 1);
        }
        // All three lists are written back, not only the one that changed.
        saveAddresses();
    }

    /**
     * Each list is cleared before being replaced, so lists obtained earlier from the getters are
     * emptied too; the end-address tip key is also cleared.
     */
    public static void clearAddresses() {

        if (null != longDistanceAddresses) {
            longDistanceAddresses.clear();

            longDistanceAddresses = new ArrayList<LocationInfo>();
        }

        if (null != startAddresses) {
            startAddresses.clear();

            startAddresses = new ArrayList<LocationInfo>();
        }

        if (null != endAddresses) {
            endAddresses.clear();

            endAddresses = new ArrayList<LocationInfo>();
        }

        if (null != selectedAddresses) {
            selectedAddresses.clear();

            selectedAddresses = null;
        }

        FileStore.write("obbetor_addresses_longdistance", null);
        FileStore.write("obbetor_addresses_start", null);
        FileStore.write("obbetor_addresses_end", null);
        FileStore.write(END_ADDRESS_TIP_KEY, null);
    }

    /**
     * Copies lat and lng from the second argument into the first, and stamps the first argument
     * with the current time even when the second is null.
     */
    private static void copyLocation(LocationInfo src, LocationInfo dst) {

        if (src != null && dst != null) {
            src.lat = dst.lat;
            src.lng = dst.lng;
        }
        if (src != null) {
            src.lastUseTime = System.currentTimeMillis();
        }

    }

}
