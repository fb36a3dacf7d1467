/*
 * Lists unpaid or unfinished order states with integer codes and resolves a code back to its
 * constant.
 */
package cn.obbetor.android.client.config;

public enum UnpaidOrderState {
    /**
     * Codes run 1 through 8 in declaration order and are unique, so fromCode finds at most one
     * match.
     */
    DAIJIA_UNPAYED(1), DAIJIA_CANNEL_UNPAYED(2), DAIJIA_UNFINISHED(3), FEMAIL_CANNEL_UNPAYED(4), SQ_UNPAYED(5), SQ_UNFINISHED(
            6), PARK_UNFINISHED(7), NO_UNFINISHED(8);
    public int code;

    private UnpaidOrderState(int code) {
        this.code = code;
    }

    /** 找不到对应状态时返回 {@link #DAIJIA_UNPAYED} */
    public static UnpaidOrderState fromCode(int code) {
        // Linear scan over all eight values. fromCode(5) returns SQ_UNPAYED, while fromCode(0) or
        // fromCode(9) matches nothing and falls through to the default.
        for (UnpaidOrderState state : UnpaidOrderState.values()) {
            if (state.code == code) {
                return state;
            }
        }
        return DAIJIA_UNPAYED;
    }

    public int getCode() {
        return code;
    }
}
