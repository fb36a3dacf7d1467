package cn.obbetor.android.client.module.order.ui.specialorder;

/**
 * What the special-price order tip tells the home map: whether the special order applies, whether
 * the current order came from it, and the address text to show.
 */
public class SpecialOrderPayload {

    public String addressText;

    private boolean enabled;

    private boolean fromSpecial;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFromSpecial() {
        return fromSpecial;
    }
}
