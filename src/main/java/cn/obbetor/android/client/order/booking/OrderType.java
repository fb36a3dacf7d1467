package cn.obbetor.android.client.order.booking;

/**
 * The booking channel of an order. Each constant carries the string code that is sent as
 * "channel"/"type" and compared with the bookingType/channel fields of the server's answers.
 * OneKey is an order for the signed-in user himself, Multi one for another contact.
 */
public enum OrderType {
    OneKey("01001"),
    Multi("01002"),
    Single("01003"),
    Appointment("01004"),
    SpecialPrice("01005"),
    Remote("01006"),
    Change("01007"),
    ServiceCall("01008"),
    DriverCreate("01009"),
    GoldPrice("01010");

    private final String code;

    OrderType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant with the given code, or null for a null or unknown code.
     */
    public static OrderType fromCode(String code) {
        for (OrderType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
