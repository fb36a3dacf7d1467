/*
 * Holds one city's id and name, its fine, late-fee and points values, and a selection flag stored
 * as an int.
 */
package cn.obbetor.android.client.module.weizhang.data;

import java.io.Serializable;

public class CityItem2 implements Serializable {
    public int id;

    public String name;

    public int hasFine; // 是否需要罚金信息

    public int fineAmount;  // 罚款金额

    public int hasLateFee; // 是否需要滞纳金信息

    public int lateFee; // 滞纳金

    public int points; //扣分

    /**
     * Only 1 counts as selected; setSelected and toggleSelected write only 0 or 1.
     */
    private int selectedFlag;

    public void setSelected(boolean selected) {
        this.selectedFlag = selected ? 1 : 0;
    }

    // 不需要时返回 -1
    public int getChassisDigits() {
        // Example: hasFine 1 with fineAmount 6 returns 6; any other hasFine value returns -1.
        return hasFine == 1 ? fineAmount : -1;
    }

    public boolean isSelected() {
        return selectedFlag == 1;
    }

    public void toggleSelected() {
        selectedFlag = isSelected() ? 0 : 1;
    }

    public int getEngineDigits() {
        return hasLateFee == 1 ? lateFee : -1;
    }
}
