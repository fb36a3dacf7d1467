/*
 * Reads a whole asset file from the Context's AssetManager as UTF-8 text.
 */
package cn.obbetor.android.client.request;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetReader {


    public static final String CHARSET = "UTF-8";
    private Context context;

    public AssetReader(Context context) {
        this.context = context;
    }



    public  String readAsset(String fileName) throws  Exception {

        AssetManager am = context.getAssets();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(am.open(fileName),
                    CHARSET));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine strips line breaks, so the lines are joined with nothing between them; a
            // file with "{" and "}" on two lines yields "{}".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();

        } finally {
            // Closing the reader in finally also closes the asset stream, whether reading
            // succeeded or threw.
            if (reader != null) {
                reader.close();
            }
        }


    }

}
