package cn.obbetor.android.client.order.booking.city.sort;

/**
 * An item sorted by its Chinese name.
 */
public interface ChineseNamed {

    /** The Chinese name the item is sorted by. */
    String chinese();
}
