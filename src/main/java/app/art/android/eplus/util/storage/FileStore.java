/*
 * Gathers the app's file helpers. An object cache stores Java-serialized values, one file per key,
 * in a folder that initCache sets up. Other helpers append text, read whole files, gzip-copy files
 * and delete recursively by path, and a background task copies a stream into a folder under the
 * storage root. I/O failures are printed and swallowed, so callers see null or nothing rather than
 * an exception; compressFile alone passes IOException on.
 */
package app.art.android.eplus.util.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Files of the app: the storage root, text and byte files, and a small object cache kept by key.
 */
public class FileStore {

    /** Folder under the storage root that streams are saved to when no folder is given. */
    private static final String DEFAULT_DIR = "obbeTor";

    /**
     * Set by initCache; while it is null, write does nothing and read returns null.
     */
    private static File cacheDir;

    public static void initCache(Context context) {
        // Taken from the application context, so the folder does not depend on which context was
        // passed. mkdirs is harmless when the folder already exists.
        cacheDir = new File(context.getApplicationContext().getFilesDir(), "cache_objects");
        cacheDir.mkdirs();
    }

    public static String getStorageRoot(Context context) {
        // Prefers the app-specific external files folder and falls back to internal storage when
        // getExternalFilesDir returns null, for example when external storage is not mounted.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Stores the object under the key; null removes it. */
    public static void write(String key, Object value) {
        if (cacheDir == null) {
            return;
        }
        File file = new File(cacheDir, key);
        // A null value removes the entry instead of serializing null, so a later read finds no
        // file and returns null.
        if (value == null) {
            file.delete();
            return;
        }
        // writeObject needs a Serializable object graph; any IOException, NotSerializableException
        // included, is printed and dropped.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object stored under the key, or null. */
    public static Object read(String key) {
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeTextFile(String path, String text) {
        appendText(path, text);
    }

    public static void appendText(String path, String text) {
        File file = new File(path);
        // Missing parent folders are created first. A bare file name has no parent and is resolved
        // against the working directory.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The true flag opens the file in append mode, so text goes after any existing content.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty array, when the file can't be opened or read.
     */
    public static byte[] readFileBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Gzips the source file into the destination file. */
    public static void compressFile(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(dest))) {
            copy(in, out);
        }
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0L;
    }

    public static void deleteFile(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Deletes children depth-first so each folder is empty when its own delete runs. The result
     * reflects only the top-level delete, and a null or missing file gives false.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** Copies the stream into the file name under the storage root's folder on a background thread. */
    public static void saveStreamAsync(final Context context, final String dirName, final String fileName,
                                       final InputStream in) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder is resolved on the worker thread, and a null dirName selects
                // DEFAULT_DIR. Example: dirName null and fileName "a.bin" give <storage
                // root>/<DEFAULT_DIR>/a.bin.
                File dir = new File(getStorageRoot(context), dirName == null ? DEFAULT_DIR : dirName);
                dir.mkdirs();
                // Listing the caller's stream as a resource closes it when copying ends or fails,
                // so the caller must not use it afterwards.
                try (InputStream input = in; OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    copy(input, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
