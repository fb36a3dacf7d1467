/*
 * Mutable value object holding five upload statistics: a code, a total period, a count, a
 * last-open value and an upload time. The constructor sets every field at once, each field also
 * has its own getter and setter, and toString renders all of them for logging.
 */
package cn.obbetor.android.client.model.beans;

public class ThirdUpload {

    private String code;
    private long   totalPeriod;
    private int    count;
    private long   lastOpen;
    private String uploadTime;

    public ThirdUpload(String code, long totalPeriod, int count, long lastOpen, String uploadTime){
        this.code = code;
        this.totalPeriod = totalPeriod;
        this.count = count;
        this.lastOpen = lastOpen;
        this.uploadTime = uploadTime;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public long getLastOpen() {
        return lastOpen;
    }

    public long getTotalPeriod() {
        return totalPeriod;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastOpen(long lastOpen) {
        this.lastOpen = lastOpen;
    }

    public void setTotalPeriod(long totalPeriod) {
        this.totalPeriod = totalPeriod;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Output looks like ThirdUpload{code='a', totalPeriod=5, count=2, lastOpen=9, uploadTime='t'};
     * only the two String fields are wrapped in single quotes, and a null String prints as null.
     */
    @Override
    public String toString() {
        return "ThirdUpload{" +
                "code='" + code + '\'' +
                ", totalPeriod=" + totalPeriod +
                ", count=" + count +
                ", lastOpen=" + lastOpen +
                ", uploadTime='" + uploadTime + '\'' +
                '}';
    }
}
