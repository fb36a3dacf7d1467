package cn.obbetor.android.client.model.beans;

/**
 * 代驾中 或 结束 下面的文案
 */
public class DaijiaEndTxtInfo {
    /** 剩余距离 */
    public String distance;
    /** 剩余时间 */
    public String duration;
}
