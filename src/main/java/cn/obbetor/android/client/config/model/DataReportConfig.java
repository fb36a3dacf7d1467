/*
 * Config for data recording and upload: two enable flags, an upload-count limit and a compression
 * limit, with 1000 as the fallback for both limits. The getters replace non-positive stored values
 * with the defaults. exceedsZipThreshold reads the cached instance from AppConfigManager to decide
 * whether a batch reaches the compression limit.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@AppConfigManager.ConfigClass("data_reprot")
public class DataReportConfig implements Serializable {

    public static final int DEFAULT_MAX_UPLOAD_COUNT = 1000;
    public static final int DEFAULT_ZIP_THRESHOLD = 1000;

    /**
     * 最大上报条数
     */
    @SerializedName("max_upload_count")
    public int maxUploadCount = DEFAULT_MAX_UPLOAD_COUNT;

    /**
     * 压缩阈值
     */
    @SerializedName("zip_threshold")
    public int zipThreshold = DEFAULT_ZIP_THRESHOLD;

    /**
     * 是否允许上报
     * 0-禁止上报, 1-允许上报
     */
    @SerializedName("enable_upload")
    public int enableUpload = 1;

    @SerializedName("enable_record")
    public int enableRecord = 1;


    public boolean isRecordEnabled() {
        return enableRecord == 1;
    }

    public boolean isUploadEnabled() {
        return enableUpload == 1;
    }

    /**
     * A stored 0 or -5 yields 1000, while 300 stays 300.
     */
    public int getMaxUploadCount() {
        return maxUploadCount <= 0 ? DEFAULT_MAX_UPLOAD_COUNT : maxUploadCount;
    }

    public int getZipThreshold() {
        return zipThreshold <= 0 ? DEFAULT_ZIP_THRESHOLD : zipThreshold;
    }

    public static boolean exceedsZipThreshold(int count) {
        DataReportConfig config = AppConfigManager.getInstance().getCached(DataReportConfig.class);
        // With no cached config the limit is 1000, so a count of 1000 returns true and 999 returns
        // false, because the comparison is inclusive.
        return count >= (config != null ? config.getZipThreshold() : DEFAULT_ZIP_THRESHOLD);
    }

}
