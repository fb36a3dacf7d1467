/*
 * Supplies a JSON DataBody whose content is the text of an app asset, always reporting status 200.
 */
package cn.obbetor.android.client.request;

import android.content.Context;
import android.text.TextUtils;

public class AssetBody implements DataBody {

    private String path;

    private AssetReader reader;

    public AssetBody(Context context,String assetPath) {
        // With an empty path, no reader is created, and getContent then returns "" without ever
        // touching it.
        if(TextUtils.isEmpty(assetPath)) {
            return;
        }

        path = assetPath;
        reader = new AssetReader(context);
    }

    @Override
    public String mediaType() {
        return "application/json";
    }

    @Override
    public String getContent() {
        if(TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            // Any read failure, such as a missing asset, is printed and turned into "".
            return reader.readAsset(path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }

        return "";
    }

    @Override
    public int getStatusCode() {
        return 200;
    }
}
