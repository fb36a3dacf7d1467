/*
 * Stores UserLocationInfo rows with ActiveAndroid and hands out a batch of them as JSON.
 * toJsonCache keeps the rows it read in a static list, and clearCached deletes exactly that batch.
 * So callers must read the batch before clearing it, and rows saved after the read stay in the
 * table.
 */
package cn.obbetor.android.client.module.safecenter;

import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.model.db.UserLocationInfo;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.util.ConcurrentModificationException;
import java.util.List;

public class LocationDbHelper {
    private static final String TAG = "LocationDbHelper";
    private static List<UserLocationInfo> users;

    /**
     * Saves inside one transaction. A null argument still commits an empty transaction. A
     * ConcurrentModificationException is printed, and the transaction then ends without being
     * marked successful, so the save does not commit.
     */
    public static void saveLocation(final UserLocationInfo mUserLocationInfo) {
        ActiveAndroid.beginTransaction();
        try {
            if (mUserLocationInfo != null) {
                mUserLocationInfo.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static int count() {
        return new Select().from(UserLocationInfo.class).count();
    }

    public static String toJsonCache() {
        RemoteConfig remoteConfig = StartConfigManager.getInstance().getCachedConfig();
        // The batch size defaults to 100 rows. A nonzero remote value replaces it: for example, 30
        // reads at most 30 rows, while 0 or a missing config keeps 100.
        int x = 100;

        if (remoteConfig != null && 0 != remoteConfig.getAlwaysLocationRight()) {
            x = remoteConfig.getAlwaysLocationRight();
        }

        // The rows read here are kept so that clearCached can delete this same batch later.
        users = new Select().from(UserLocationInfo.class).limit(x).execute();
        if (users != null && users.size() > 0) {
            Gson gson = new Gson();
            return gson.toJson(users);
        }

        // An empty table gives an empty string rather than a JSON array.
        return "";
    }

    /**
     * Returns early if toJsonCache has never run. Otherwise it deletes each row of the last batch
     * in one transaction and empties the list, so a second call deletes nothing.
     */
    public static void clearCached() {
        if (null == users) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            for (UserLocationInfo user : users) {
                user.delete();
            }
            users.clear();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
