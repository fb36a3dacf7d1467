/*
 * Inflates its row layout into itself and keeps the photo, name and description views. Both bind
 * methods set the name and then call show, which loads the photo and joins the non-empty parts of
 * the description with separators.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.util.ImageLoader2;

/**
 * The driver row of the order flow panel: the photo, name, service count, driving years and home
 * town of the order's driver, taken from the bill or from the live order.
 */
public class OrderFlowDriverView extends LinearLayout {

    private final ImageView photoView;
    private final TextView nameView;
    private final TextView descView;

    public OrderFlowDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = DensityUtils.dpToPx(context, 16);
        // Example: 16 dp on a screen of density 2 gives 32 px at the sides and 16 px at the top
        // and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        LayoutInflater.from(context).inflate(R.layout.order_flow_driver_view, this);
        photoView = findViewById(R.id.id_iv_driver_photo);
        nameView = findViewById(R.id.id_tv_driver_name);
        descView = findViewById(R.id.id_tv_driver_desc);
    }

    public void bindBill(OrderBill orderBill) {
        OrderBill.DriverInfo2 driver = orderBill.driver;
        // A bill with no driver clears the name but leaves the photo and the description as they
        // were.
        nameView.setText(driver != null ? driver.name : "");
        if (driver != null) {
            // String.valueOf never returns an empty string, so for a bill the service count and
            // the years are always shown, even when they are zero.
            show(driver.pictureSmall, String.valueOf(driver.serviceTimes), String.valueOf(driver.year), driver.domicile);
        }
    }

    public void bindOrder(Order order) {
        nameView.setText(order.driverName);
        show(order.pictureSmall, order.serviceTimes, order.driverYear, order.driverDomicile);
    }

    private void show(String photo, String serviceTimes, String years, String domicile) {
        ImageLoader2.load(photoView, R.drawable.driver_default_photo, photo);
        StringBuilder desc = new StringBuilder();
        if (!TextUtils.isEmpty(serviceTimes)) {
            desc.append("代驾").append(serviceTimes).append("次");
        }
        if (!TextUtils.isEmpty(years)) {
            // A separator goes in only when some text comes before it. Example: serviceTimes "12",
            // empty years and a domicile "X" give "代驾12次 · X".
            desc.append(desc.length() > 0 ? " · " : "").append("驾龄").append(years).append("年");
        }
        if (!TextUtils.isEmpty(domicile)) {
            desc.append(desc.length() > 0 ? " · " : "").append(domicile);
        }
        // An empty builder sets an empty text, which clears any earlier description.
        descView.setText(desc);
    }
}
