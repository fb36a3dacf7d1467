package cn.obbetor.android.client.module.order.ui.specialorder;

/**
 * The data a SpecialOrderEvent carries about the special-price order; no part of it is read yet.
 */
public class SpecialOrderData {
}
