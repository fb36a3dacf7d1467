/*
 * Starts the system phone picker from a headless fragment added to the activity, so the result
 * comes back to that fragment instead of to the activity. The fragment reads the picked row's name
 * and number, removes itself and passes a ContactInfo, or null, to the callback given to
 * pickContact().
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.art.android.eplus.callback.functional.Consumer1;
import cn.obbetor.android.client.module.order.data.ContactInfo;

/**
 * Lets the user pick a phone number from the contacts and hands it back; null when nothing is
 * picked.
 */
public class ContactPicker {

    private static final String TAG = "ContactPicker";

    private static final int REQUEST_PICK = 0x3c01;

    public static void pickContact(Activity activity, Consumer1<ContactInfo> callback) {
        FragmentManager fm = activity.getFragmentManager();
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Runs the add immediately so the fragment is attached before it starts the picker,
        // because starting an activity for result from an unattached fragment throws.
        fm.executePendingTransactions();
        // Picks from phone rows, so the returned URI names a single number, not a whole contact.
        fragment.startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK);
    }

    /** Headless fragment that receives the picker's result for the activity. */
    public static class PickFragment extends Fragment {

        Consumer1<ContactInfo> callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for other request codes are left alone.
            if (requestCode != REQUEST_PICK) {
                return;
            }
            ContactInfo info = null;
            // A cancelled pick or an empty result gives a null info.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                info = read(data.getData());
            }
            // The fragment removes itself before the callback runs, so each pick leaves no
            // fragment behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.accept(info);
            }
        }

        private ContactInfo read(Uri uri) {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Try-with-resources closes the cursor; columns are read in projection order, with 0
            // as the name and 1 as the number.
            try (Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    ContactInfo info = new ContactInfo();
                    info.name = cursor.getString(0);
                    info.phone = cursor.getString(1);
                    return info;
                }
            } catch (Exception e) {
                // Any failure of the query ends in a null result.
                e.printStackTrace();
            }
            return null;
        }
    }
}
