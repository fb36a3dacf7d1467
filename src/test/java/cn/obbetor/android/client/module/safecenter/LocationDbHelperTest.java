package cn.obbetor.android.client.module.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.model.db.UserLocationInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pick-up positions the locator keeps for the safety upload: saved through the app's database
 * (the ORM that EDJApp sets up), read back as the JSON cache that is uploaded, and deleted once
 * sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {

    @Test
    public void positionsAreStoredReadAsTheUploadCacheAndClearedAfterwards() {
        LocationDbHelper.saveLocation(UserLocationInfo.create("31.230416", "121.473701", "2026-12-14 08:00:00", "B-1"));
        LocationDbHelper.saveLocation(UserLocationInfo.create("31.231", "121.474", "2026-12-14 08:00:05", "B-1"));
        assertEquals(2, LocationDbHelper.count());

        JsonArray cache = JsonParser.parseString(LocationDbHelper.toJsonCache()).getAsJsonArray();
        assertEquals(2, cache.size());
        JsonObject first = cache.get(0).getAsJsonObject();
        assertEquals("31.230416", first.get("pos_lat").getAsString());
        assertEquals("121.473701", first.get("pos_lng").getAsString());
        assertEquals("B-1", first.get("order_ids").getAsString());

        LocationDbHelper.clearCached();
        assertEquals(0, LocationDbHelper.count());
        assertTrue(LocationDbHelper.toJsonCache().isEmpty());
    }
}
