package cn.obbetor.android.client.module.weizhang.data;

import app.art.android.eplus.date.TimeFormatter;

public class ViolationRecord {

    public long   id;

    public String encryptedCity;

    public String encryptedPlate; // 车牌

    public String encryptedVin; // 车架号

    public String encryptedEngineNo; // 发动机号

    public String encryptedCode; // 违章代码

    public String decryptCityId() {
        return TimeFormatter.formatMillis(TimeFormatter.dateTimeFormat, id);
    }

}
