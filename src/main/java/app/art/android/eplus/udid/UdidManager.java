/*
 * Abstract base that hands out an id persisted in udid_file under a base folder. getUdid checks
 * the cachedUdid field first, then the file, and only then asks the subclass to generate an id,
 * which it writes to the file. The subclass fallbackUdid is returned only when generation yields
 * null or empty, and that fallback is never saved. init must set the folder before getUdid is
 * called. getUdid and writeFile are synchronized on the instance, so a second caller waits and
 * then finds the id already on disk.
 */
package app.art.android.eplus.udid;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 1.内存读取，2.文件读取，3.随机生成
 *
 */
public abstract class UdidManager {
    private static final String udidFileName = "udid_file";
    private boolean debuggable;
    /**
     * 保存的基础路径
     */
    private String baseFolder = null;

    /*saved udid*/
    private String cachedUdid;

    private void saveUdid(String id) {
        writeFile(id, udidFileName);
    }

    private String readSavedUdid() {
        return readFile(udidFileName);
    }

    /**
     * 最好在其他调用之前初始化，如：Application
     *
     * @param folder 根路径初始化
     */
    protected void init(String folder, boolean debug) {
        baseFolder = folder;
        debuggable = debug;
    }

    /**
     * 1.内存缓存
     * 2.文件缓存
     * 3.随机生成并缓存
     *
     * @return 返回一个UDID
     */
    public synchronized String getUdid() {
        //init
        if (TextUtils.isEmpty(baseFolder)) {
            // Without init, release builds only log and carry on: readFile returns null and
            // writeFile saves nothing, so the generated id is returned unsaved.
            log("getUdid", "请先调用init(baseFolder,debuggable)初始化");
            if (debuggable) {
                // In debug builds, a missing init throws here instead.
                throw new IllegalArgumentException("请先调用init(baseFolder,debuggable)初始化");
            }
        }
        String udid = null;

        //1.check memory
        udid = cachedUdid;
        if (!TextUtils.isEmpty(udid)) {
            log("getUdid", "1.内存 " + udid);
            return udid;
        }

        //2.check persistence
        udid = readSavedUdid();
        // Ids found on disk are returned as read. For example, a file holding "abc\n" yields "abc"
        // after readFile trims it.
        if (!TextUtils.isEmpty(udid)) {
            log("getUdid", "2.文件 " + udid);
            return udid;
        }

        //3.generate udid
        udid = generateRandomUdid();
        //4.save udid
        if (!TextUtils.isEmpty(udid)) {
            log("getUdid", "3.random " + udid);
            // saveUdid never overwrites a non-empty file, so the first id written there is the one
            // every later read returns.
            saveUdid(udid);
            return udid;
        }

        //fallback default
        return fallbackUdid();
    }

    /**
     * 保存到基础路径下的文件，文件已存在且非空时不覆盖
     *
     * @param name 文件名称
     * @param id   要保存的用户信息
     */
    private synchronized boolean writeFile(String id, String name) {
        // Returns false without touching the disk when the id or the base folder is empty.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(baseFolder)) {
            File file = new File(baseFolder, name);
            // The folder tree is created first because createNewFile throws an IOException when
            // the parent directory is missing.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                // Writes only into a new or zero-length file. An existing non-empty file is left
                // as it is, and true is still returned.
                if (file.createNewFile() || file.length() == 0) {
                    log("saveUdidToFile", String.format("saveUdidToFile id (%s)", id));
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        // Bytes are written as UTF-8, but readFile decodes them with the platform
                        // default charset.
                        fout.write(id.getBytes("UTF-8"));
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 从基础路径下的文件读取
     *
     * @param name 文件名称
     * @return 文件内容，读取失败时返回null
     */
    private String readFile(String name) {
        String udid = null;
        log("getUdidFromFile", "baseFolder= " + baseFolder);
        if (TextUtils.isEmpty(baseFolder) || TextUtils.isEmpty(name)) {
            return udid;
        }

        try {
            File file = new File(baseFolder, name);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                // A single read call fills at most 512 bytes, and any unused bytes stay zero.
                byte[] data = new byte[512];
                try {
                    in.read(data);
                } finally {
                    in.close();
                }

                // trim removes those trailing zero chars along with surrounding whitespace, since
                // it strips every char up to U+0020.
                udid = new String(data).trim();
            }

        } catch (Exception e) {
            // Read errors are printed and null is returned, which getUdid treats as having no
            // saved id.
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(udid)) {
            log("getUdidFromFile", String.format("get id (%s) from disk success", udid));
        }
        return udid;
    }

    private static void log(String method, String msg) {
        Log.i("log.udid", String.format("UdidManager.%s():%s", method, msg));
    }

    protected abstract String fallbackUdid();

    protected abstract String generateRandomUdid();
}
