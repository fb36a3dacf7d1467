package cn.obbetor.android.client.module.order.ui.specialorder;

/**
 * Plain data holder pairing an on/off flag with a text string.
 */
public class SpecialOrderInfo {
    public boolean enabled;

    public String text;

}
