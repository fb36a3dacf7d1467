/*
 * Decodes an image file at reduced resolution, then re-encodes it as JPEG at falling quality to
 * bring it toward 100 KB, and separately writes a bitmap to disk as JPEG. loadScaledBitmap feeds
 * its decoded bitmap into compressBitmap, while saveBitmap recycles whatever bitmap it is given.
 */
package cn.obbetor.android.client.ui.photo;

import androidx.annotation.NonNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    public static Bitmap loadScaledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, and the
        // flag is cleared before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;

        int inSampleSize = 1;

        // Landscape images wider than 720 and portrait images taller than 1280 get an integer
        // sample size, so 3000x2000 gives 3000/720 = 4.16, cast to 4; equal width and height keep
        // 1.
        if (srcWidth > srcHeight && srcWidth > 720) {
            inSampleSize = (int) (srcWidth / 720);
        } else if (srcWidth < srcHeight && srcHeight > 1280) {
            inSampleSize = options.outHeight / 1280;
        } else {
            inSampleSize = 1;
        }

        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;

        // Returns null when the file cannot be decoded, and that null is passed back to the caller
        // without compressing.
        Bitmap resultBitmap = BitmapFactory.decodeFile(filePath, options);
        if (resultBitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = resultBitmap;

        return compressBitmap(scaledBitmap);
    }

    public static Bitmap compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        // This first pass at quality 100 gives the byte count the loop tests first.
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Each pass keeps the bytes of the previous quality, since the quality drops after
        // compressing; at 1024 bytes per KB the loop stops at 100 KB or less, or once quality 0
        // has been tried.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;// 每次都减少10
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The result is a new bitmap decoded from the JPEG bytes, so it carries the compression
        // loss.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    public static boolean saveBitmap(@NonNull Bitmap bitmap, @NonNull String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        OutputStream outputStream = null;
        boolean result = false;
        try {
            outputStream = new FileOutputStream(new File(path));
            // If the file cannot be opened, the empty catch leaves result false.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        } catch (FileNotFoundException e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                // The bitmap is recycled whatever the outcome, so callers must not use it after
                // this call.
                bitmap.recycle();
            }
        }

        return result;
    }
}
