/*
 * Holds visibility, an enabled flag and label text as plain public mutable fields.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

public class SpecialOrderState {

    public boolean visible;
    public boolean enabled;

    public String label;
}
