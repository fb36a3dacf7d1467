/*
 * Two states, each tied to a lowercase wire string; valueFromString maps text back without regard
 * to case.
 */
package cn.obbetor.android.client.model.net;

public enum OrderCustomerLevelBlack {
    /** 确定代驾 */
    CONFIRM("confirm"),
    /** 开始代驾 */
    DO("do");
    
    private String value;
    
    private OrderCustomerLevelBlack(String s) {
        this.value = s;
    }
    
    /**
     * Any text it does not recognise falls back to CONFIRM; a null argument throws
     * NullPointerException.
     */
    public static OrderCustomerLevelBlack valueFromString(String s) {
        if (s.equalsIgnoreCase("confirm")) return CONFIRM;
        if (s.equalsIgnoreCase("do")) return DO;
        return CONFIRM;
    }
    
    public String getValue() {
        return value;
    }
    
}
