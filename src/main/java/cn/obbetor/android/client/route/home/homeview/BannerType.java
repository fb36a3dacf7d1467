/*
 * Maps banner type codes to constants. The codes are sparse: 1 to 5 and 10.
 */
package cn.obbetor.android.client.route.home.homeview;

public enum BannerType {
    Common1(1),
    Remote(2),
    Common3(3),
    Coupon(4),
    Common5(5),
    Common(10),
    ;

    private int value;

    private BannerType(int value) {
        this.value = value;
    }

    /**
     * Does a linear search over values(). An unknown code such as 7 falls back to Common, the same
     * constant defaultType() returns.
     */
    public static BannerType fromValue(int value) {
        BannerType[] types = BannerType.values();
        for (BannerType type : types) {
            if (type.value == value) {
                return type;
            }
        }

        return BannerType.Common;
    }

    public static BannerType defaultType() {
        return BannerType.Common;
    }

    public int getValue() {
        return value;
    }
}
