/*
 * One violation entry held as plain fields, mostly strings; getBreakDate formats id with
 * TimeFormatter.dateTimeFormat.
 */
package cn.obbetor.android.client.module.weizhang.data;

import app.art.android.eplus.date.TimeFormatter;

public class ViolationRecord {

    public long   id;

    public String encryptedCity;

    public String encryptedPlate; // 车牌

    public String encryptedVin; // 车架号

    public String encryptedEngineNo; // 发动机号

    public String encryptedCode; // 违章代码

    public String address; // 违章地点

    public String illegalAct; // 违章行为

    public String money; // 罚款

    public String points; // 扣分

    public String dealStatus; // 处理状态, "0" 未处理

    /**
     * The date comes from id alone, read as a millisecond time value, so whatever fills id decides
     * the shown date.
     */
    public String getBreakDate() {
        return TimeFormatter.formatMillis(TimeFormatter.dateTimeFormat, id);
    }

}
