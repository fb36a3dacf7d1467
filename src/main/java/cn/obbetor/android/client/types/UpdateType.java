/*
 * Update kinds, each tied to an integer code 1 to 5 returned by getValue; each code equals ordinal
 * plus one.
 */
package cn.obbetor.android.client.types;

public enum UpdateType {
    UpdateTip(1),
    UpdateCoupon(2),
    UpdateEcoin(3),
    UpdateNoCoupon(4),
    UpdateFeeDoubt(5);

    int value;

    UpdateType(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
