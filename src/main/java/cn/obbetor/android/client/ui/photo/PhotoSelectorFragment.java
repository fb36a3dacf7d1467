/*
 * A fragment with no UI that starts the camera or the image gallery for a result and hands the
 * chosen file path to a PhotoSelectCallback. For capture it picks the output file itself and keeps
 * it in capturedPath, which is saved and restored across recreation. For picking, it resolves the
 * returned content URI to a file path through the media store. Cancelled results end without
 * calling the callback, and the callback is reached only if it was set before the result arrives.
 */
package cn.obbetor.android.client.ui.photo;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.data.UserAccount;

import java.io.File;

public class PhotoSelectorFragment extends Fragment {
    private static final String TAG = "PhotoSelectorFragment";
    /**
     * These request codes tell the two sources apart in onActivityResult.
     */
    private static final int REQUEST_PICK = 10001;
    private static final int REQUEST_CAPTURE = 10002;
    private static final String KEY_CAPTURED_PATH = "captured_path";

    private String capturedPath;
    private PhotoSelectCallback callback;

    private Intent createCaptureIntent() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File detailFile = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dir = new File(detailFile.getAbsolutePath() + File.separator + "browser-photo");
        // Creates DCIM/browser-photo if needed so the camera has a directory to write into.
        dir.mkdirs();
        UserAccount account = AccountManager.getUserInfo();
        String phone = null;

        if (account != null) {
            phone = account.phone;
        }

        // With no account or an empty phone, a fixed name part is used; a longer value keeps only
        // what follows its first five characters, so "abcdefgh" becomes "fgh".
        if (TextUtils.isEmpty(phone)) {
            phone = "13579";
        } else if (phone.length() > 5) {

            phone = phone.substring(5);
        }
        // The name is "<part>_<millis>.jpg", and the path is stored before launching so
        // onActivityResult can report it.
        capturedPath = dir.getAbsolutePath() + File.separator + phone + "_" +
                System.currentTimeMillis() + ".jpg";
        File file = new File(capturedPath);
        Uri uriPath = Uri.fromFile(file);
        // EXTRA_OUTPUT makes the camera write the full image to this file rather than returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);

        return intent;
    }

    private Intent createPickIntent() {
        {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType("image/*");
            // ACTION_PICK on the external images collection returns a content URI in the result
            // data.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            return pickIntent;
        }
    }

    private void showSourceDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("请选择")
                .setItems(new String[]{"拍照", "图库"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the camera and 1 the gallery; the cancel button only
                        // closes the dialog.
                        switch (which) {
                            case 0:
                                startCapture();
                                break;
                            case 1:
                                startPick();
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void setCallback(PhotoSelectCallback callback) {
        this.callback = callback;
    }

    public void startCapture() {
        Intent cateredIntent = createCaptureIntent();
        Intent chooser = Intent.createChooser(cateredIntent, "拍照");
        startActivityForResult(chooser, REQUEST_CAPTURE);
    }

    public void openSourceDialog() {
        showSourceDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick returns here without telling the callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            if (callback != null) {
                // Reports the path chosen in createCaptureIntent, which the camera wrote to via
                // EXTRA_OUTPUT.
                callback.onImageSelected(capturedPath);
            }
            // 通知图库更新
            MediaScannerConnection.scanFile(EDJApp.getInstance(), new String[]{capturedPath},
                    null, null);
        } else if (requestCode == REQUEST_PICK) {
            if (data != null) {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Asks the media store for the DATA column, which holds the file path behind the
                // content URI.
                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null,
                        null);
                if (cursor != null) {
                    // The path is read only when the cursor has a row and the DATA column.
                    int colunm_index = cursor.getColumnIndex(proj[0]);
                    boolean found = cursor.moveToFirst() && colunm_index >= 0;
                    String path = found ? cursor.getString(colunm_index) : null;
                    cursor.close();
                    if (found && callback != null) {

                        callback.onImageSelected(path);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the capture path so a result arriving after the activity was recreated
            // still has a path to report.
            capturedPath = savedInstanceState.getString(KEY_CAPTURED_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CAPTURED_PATH, capturedPath);
    }

    public void startPick() {
        Intent intent = createPickIntent();
        Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
        startActivityForResult(wrapperIntent, REQUEST_PICK);
    }
}
