/*
 * Decodes local image files into bitmaps of bounded size, turns them upright from their EXIF
 * orientation and writes them back as JPEG. The file-based paths all run the same chain.
 * isValidImageFile rejects missing or tiny files, and readExifRotation finds the angle.
 * decodeFileSampled or decodeFileBounded reads the bounds first and then decodes a subsampled
 * RGB_565 bitmap. scaleAndRotate caps the longest side and rotates in one matrix. saveJpegFile or
 * compressToMaxSize then writes through compressToJpeg. When scaleAndRotate or rotateBitmap builds
 * a new bitmap, it recycles its input, so callers must use only the returned bitmap afterwards.
 */
package app.art.android.eplus.ui.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.annotation.NonNull;

/**
 * Bitmap工具类
 */
public class BitmapUtils {

    /**
     * Upper bound in pixels for the longest side of the bitmaps produced by decodeFileScaled,
     * compressImage and compressFileToSize.
     */
    private static final int MAX_SIZE = 800;
    private static final int THUMB_SIZE = 400;

    /**
     * Quality used by saveJpegFile and by the first pass of compressToMaxSize; each later pass
     * there subtracts QUALITY_STEP.
     */
    private static final int JPEG_QUALITY = 86;
    private static final int QUALITY_STEP = 6;
    /**
     * Ceiling for the doubling in calcInSampleSize, so the sample size stops at 1024 however large
     * the image is.
     */
    private static final int MAX_SAMPLE_SIZE = 1024;

    /**
     * 解码一张图片，用于显示
     *
     * @param view   目标控件
     * @param source 本地图片路径
     */
    public static Bitmap decodeFileScaled(View view, String source) {
        if (!isValidImageFile(source)) {
            return null;
        }

        if (view == null) {
            return null;
        }

        // 防止图片过大OOM, 这里根据控件大小进行适当压缩
        int w = view.getWidth();
        int h = view.getHeight();
        // The view may not be laid out yet, so it is measured without constraints. If that still
        // gives zero, the layout params are tried; their MATCH_PARENT or WRAP_CONTENT values are
        // negative and fall through to the default below.
        if (w == 0 || h == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        }
        if (w == 0 || h == 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                w = params.width;
                h = params.height;
            }
        }
        // Fallback of 266 pixels (integer 800 / 3) for a side that is still unknown.
        if (w <= 0) {
            w = 800 / 3;
        }
        if (h <= 0) {
            h = 800 / 3;
        }

        int rotateAngle = readExifRotation(source);
        // The view size only picks the sample size; the final cap is MAX_SIZE. Example: a
        // 4000x3000 photo for a 300x200 view is sampled by 8 to 500x375, which is under 800, so
        // with no rotation it is returned as decoded.
        Bitmap b = decodeFileSampled(source, w, h);
        return scaleAndRotate(b, MAX_SIZE, rotateAngle);
    }

    /**
     * 判断是否为一个有效的图片文件
     */
    public static boolean isValidImageFile(String filePath) {
        // A path is accepted only if it names an existing regular file longer than 10 bytes; null,
        // empty paths, directories and near-empty files give false.
        boolean isValid = !TextUtils.isEmpty(filePath);
        if (isValid) {
            File file = new File(filePath);
            isValid = file.exists() && file.isFile() && (file.length() > 10);
        }
        return isValid;
    }

    /**
     * 旋转一个Bitmap图片
     * 将一副图片左旋转角度为angle,对拍照旋转纠正时,有时需要把相片旋转一定的角度进行纠正
     */
    public static Bitmap rotateBitmap(Bitmap sourceBitmap, int angle) {
        // Returns the input unchanged for null, for a bitmap with fewer than 10 row bytes, or for
        // an angle within 20 degrees of zero either way. Otherwise the result is a new rotated
        // bitmap and the input is recycled.
        if (sourceBitmap == null || sourceBitmap.getRowBytes() < 10) {
            return sourceBitmap;
        }
        // 当度数较小的时不旋转
        if (Math.abs(angle) <= 20) {
            return sourceBitmap;
        }

        Bitmap targetBitmap = null;
        try {
            Matrix m = new Matrix();
            m.postRotate(angle);
            targetBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            targetBitmap = null;
        } finally {
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // different bitmap came out. After an OutOfMemoryError the result is null and the
            // source is still recycled.
            if (sourceBitmap != null && targetBitmap != sourceBitmap) {
                if (sourceBitmap != null) {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }
            }
            System.gc();
        }
        return targetBitmap;
    }

    /**
     * 压缩图片，自动纠正不同手机拍照形成的角度问题
     *
     * @return 保存的图片路径，如果保存失败则为null
     */
    public static String compressImage(String source, File target) {
        // Result: the longest side is capped at 800 pixels, the image is rotated upright and saved
        // at quality 86. Returns null if the source is invalid, target is null, or decoding or
        // writing fails.
        if (!isValidImageFile(source)) {
            return null;
        }
        if (target == null) {
            return null;
        }
        // ---data--- decode并缩放
        int rotateAngle = readExifRotation(source);
        Bitmap b = decodeFileSampled(source, MAX_SIZE, MAX_SIZE);
        b = scaleAndRotate(b, MAX_SIZE, rotateAngle);

        // 保存图片
        String result = saveJpegFile(b, target);

        return result;
    }

    /**
     * 读取图片中EXIF信息中的Orientation字段，获取图片是否被旋转过
     *
     * @return 需要旋转的角度: 0, 90, 180 或 270
     */
    public static int readExifRotation(String imgFile) {
        // Only the three pure rotation tags map to an angle; normal, flipped, transposed or
        // missing orientations, and files ExifInterface cannot read, all give 0.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imgFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Works like decodeFileSampled, but the sample size comes from calcSampleSize, which steps by
     * one and compares a single target to both sides.
     */
    private static Bitmap decodeFileBounded(String file, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (options.outHeight == 0) {
            BitmapFactory.decodeFile(file, options);
        }
        // The bounds-only decode above must run first, since the sample size is computed from
        // outWidth and outHeight.
        options.inSampleSize = calcSampleSize(options, targetSize);
        // Cleared so the second decode returns pixels; left true, BitmapFactory would only fill in
        // the bounds again.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.RGB_565;

        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Overwrites the source file in place with an upright JPEG whose longest side is at most
     * maxSize. Returns null when the file is invalid, maxSize is not positive, or decoding or
     * writing fails.
     */
    public static String resampleFile(String fp, int maxSize) {
        if (!isValidImageFile(fp)) {
            return null;
        }
        if (maxSize <= 0) {
            return null;
        }
        // ---decode并缩放---
        int angle = readExifRotation(fp);
        Bitmap b = decodeFileBounded(fp, maxSize);
        b = scaleAndRotate(b, maxSize, angle);

        // 保存图片
        String result = saveJpegFile(b, new File(fp));

        return result;
    }

    /**
     * maxSize is in kilobytes and must exceed 10. The file is replaced by an upright JPEG at most
     * 800 pixels on its longest side, lowered in quality until it fits. If the file already fits,
     * compressToMaxSize leaves it as it is.
     */
    public static String compressFileToSize(String source, float maxSize) {
        if (!isValidImageFile(source)) {
            return null;
        }
        if (maxSize <= 10) {
            return null;
        }

        // ---data--- decode并缩放
        int rotateAngle = readExifRotation(source);
        Bitmap b = decodeFileSampled(source, MAX_SIZE, MAX_SIZE);
        b = scaleAndRotate(b, MAX_SIZE, rotateAngle);

        // 保存图片
        String result = compressToMaxSize(b, new File(source), maxSize);

        return result;

    }

    /**
     * 以JPEG格式压缩一个Bitmap图片到一个File中。
     *
     * @param b      bitmap
     * @param target file to save
     */
    public static boolean saveBitmap(Bitmap b, File target) {
        // ---data--- 质量100
        return compressToJpeg(b, target, 100);
    }

    // Create a bitmap from a view
    private Bitmap drawViewToBitmap(View view) {
        // The view needs a non-zero width and height, because createBitmap refuses empty sizes; it
        // is drawn in its current state, with no measure or layout.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        view.draw(canvas);
        return b;
    }

    // region helper

    /**
     * 从文件中读取一张解码后的图片，并在文件的宽高均大于width,height时作降采样
     */
    private static Bitmap decodeFileSampled(String file, int w, int h) {
        // ---decode配置---
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two-pass decode: this first pass reads only outWidth and outHeight, and the second
        // decodes at the sample size they give. RGB_565 takes 2 bytes per pixel instead of 4 and
        // has no alpha.
        options.inJustDecodeBounds = true;
        if (options.outHeight == 0) {
            // 不知道图片大小，还原一次并获取属性
            BitmapFactory.decodeFile(file, options);
        }
        options.inSampleSize = calcInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.RGB_565; // 不用原图ARGB_8888,防止OOM

        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Any exception while opening or decoding leaves the result null; the stream is closed
            // in either case.
            bitmap = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Gives the largest power of two that keeps both decoded sides above the requested ones, and 1
     * unless both original sides exceed them. Example: 4000x3000 with 800x800 gives 2, because
     * halving again would make the height 750.
     */
    private static int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight && width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
                if (inSampleSize >= MAX_SAMPLE_SIZE) {
                    break;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * Raises the sample size by one until both sampled sides are at most targetSize, stopping at
     * 8, and only when both original sides exceed the target. Example: 3000x2000 with 1000 gives
     * 3, because 3000 / 3 = 1000 and 2000 / 3 = 666.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int targetSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (width > targetSize && height > targetSize) {
            while (inSampleSize < 8 && (width / inSampleSize > targetSize || height / inSampleSize > targetSize)) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 按比例压缩Bitmap
     */
    private static Bitmap scaleBitmap(Bitmap b, int maxSize) {
        // With angle 0, a bitmap that already fits is returned as it is.
        return scaleAndRotate(b, maxSize, 0);
    }

    /**
     * 按比例压缩Bitmap,angle有效时同时做旋转
     */
    private static Bitmap scaleAndRotate(Bitmap b, int maxSize, int angle) {
        // Null and tiny bitmaps are returned untouched, and so is any bitmap when maxSize is 0.
        if (b == null || b.getRowBytes() < 10) {
            return b;
        }
        // ---maxSize--- 设置为0时不压缩
        if (maxSize == 0) {
            return b;
        }

        // Scale is maxSize over the longest side, e.g. 800 / 2000 = 0.4 turns 2000x1500 into
        // 800x600. A scale of 1 or more means the bitmap already fits; it is then clamped to 1 so
        // that rotation never enlarges the image.
        float scale = ((float) maxSize) / Math.max(b.getWidth(), b.getHeight());
        if (scale >= 1) {
            // 图片不需要缩放
            if ((angle % 360) == 0) {
                // 图片不需要压缩
                return b;
            } else {
                // 需要做旋转变换
                scale = 1.0f;
            }
        }

        Bitmap scaleBitmap = null;
        try {
            Matrix m = new Matrix();
            m.setScale(scale, scale);

            // Scaling and rotation share one matrix, so only one extra bitmap is built. A 90 or
            // 270 angle swaps the sides, so 800x600 comes out as 600x800.
            if (angle != 0) {
                m.postRotate(angle);
            }

            scaleBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            scaleBitmap = null;
        } finally {
            // The input is recycled whenever a different bitmap is returned, or null after an
            // OutOfMemoryError.
            if (b != null && scaleBitmap != b) {
                if (b != null) {
                    b.recycle();
                    b = null;
                }
            }
            System.gc();
        }
        return scaleBitmap;
    }

    /**
     * Creates missing parent directories and the file, then writes at JPEG_QUALITY. Returns the
     * absolute path on success, and null for a null bitmap or a failed write.
     */
    private static String saveJpegFile(Bitmap b, File target) {
        if (b == null) {
            return null;
        }

        int quality = JPEG_QUALITY;

        if (!target.exists()) {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean result = compressToJpeg(b, target, quality);

        if (result) {
            return target.getAbsolutePath();
        }
        return null;
    }

    /**
     * 保存图片，执行目标质量的压缩
     *
     * @param maxSize KB
     * @return 保存的图片路径，如果保存失败则为null
     */
    private static String compressToMaxSize(Bitmap b, File target, float maxSize) {
        if (b == null) {
            return null;
        }

        int quality = JPEG_QUALITY;
        int step = QUALITY_STEP;
        int level = 0;
        // Works in bytes: maxSize in kilobytes times 1024, so 200 becomes 204800.
        maxSize *= 1024;
        final int Max_Size = (int) maxSize;

        // A target that already fits is not rewritten and the bitmap goes unused. Otherwise the
        // loop starts from the size of the file already on disk.
        if (!target.exists()) {
            target.mkdirs();
            try {
                target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (target.length() <= Max_Size) {
            return target.getAbsolutePath();
        }

        long newSize = target.length();
        // Each pass lowers quality by QUALITY_STEP: 86, 80, 74, and so on. The loop ends with null
        // once quality would drop below 0, on compress failing, or when the size fits.
        while (newSize > Max_Size) {
            // At most 15 writes happen, at qualities 86 down to 2. A null return leaves the file
            // as the last write left it.
            if (quality - (level * step) < 0) {
                return null;
            }
            boolean result = compressToJpeg(b, target, quality - (level * step));
            if (!result) {
                return null;
            } else {
                newSize = target.length();
                ++level;
            }
        }
        return target.getAbsolutePath();
    }

    /**
     * 按指定质量压缩给定的Bitmap到指定路径
     *
     * @return true if successfully compressed to the specified stream
     */
    public static boolean compressToJpeg(Bitmap b, File target, int quality) {
        // Overwrites target with the JPEG at the given quality. Returns false for null arguments,
        // a file that cannot be opened, or any write, flush or close error; otherwise returns what
        // Bitmap.compress reported.
        if (b == null || target == null) {
            return false;
        }

        boolean result = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(target);
            result = b.compress(CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    result = false;
                }
            }
            System.gc();
        }
        return result;
    }

    // endregion

    /**
     * 从文件中解码图片
     */
    public static Bitmap decodeFile(File file, BitmapFactory.Options opt) {
        // Decodes with the caller's options unchanged. Returns null for a null or missing file, a
        // file under 10 bytes, an IOException, or data the decoder cannot read.
        if ((file == null) || !file.exists() || (file.length() < 10)) {
            return null;
        }

        Bitmap b = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            b = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return b;
    }

    /**
     * 测量并布局View后，通过绘制缓存返回其内容的Bitmap
     */
    @Deprecated
    public static Bitmap captureViewCache(@NonNull View v) {
        // The old cache is dropped first so that getDrawingCache draws from the fresh layout. The
        // view is measured without constraints and laid out at 0,0 at that size. The returned
        // bitmap is the view's own drawing cache, not a copy.
        v.destroyDrawingCache();
        v.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = v.getDrawingCache(true);

        return cacheBitmap;
    }

    /**
     * Drawable转换成Bitmap
     *
     * @param drawable 可以是 BitmapDrawable、ColorDrawable、ShapeDrawable 等
     * @return Bitmap 如果参数为null则返回null
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // 取 drawable 的长宽
        // A drawable without intrinsic size (ColorDrawable reports -1) is drawn on one pixel, as
        // createBitmap rejects sizes below 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());

        // 使用 ARGB_8888 颜色格式
        Config config = Bitmap.Config.ARGB_8888;
        // ARGB_8888 keeps any transparent parts of the drawable.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable is stretched to fill it.
        drawable.setBounds(0, 0, w, h);

        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null-safe; a failing close is only logged.
     */
    private static void closeQuietly(FileInputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
