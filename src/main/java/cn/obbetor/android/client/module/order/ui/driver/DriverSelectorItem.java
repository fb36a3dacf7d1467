/*
 * Card view for one candidate driver. setDriver stores a DriverInfo and writes its wait time,
 * driving years, order count, name and star score into the mapped views, with parts of the text
 * styled. The order button hands the stored driver to the DriverSelectListener given to
 * setListener. The listener is read at click time, so it may be set before or after setDriver.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.model.IncrServiceConfig;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.SpanBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

@ViewMapping(R.layout.view_driver_selector_item)
public class DriverSelectorItem extends FrameLayout {

    /**
     * Callback that receives the driver whose order button was tapped.
     */
    interface DriverSelectListener {

        void onDriverSelected(DriverInfo driver);
    }

    public int position;

    public boolean selected;

    @ViewMapping(R.id.tv_time)
    private TextView timeText;

    @ViewMapping(R.id.tv_year)
    private TextView yearText;

    @ViewMapping(R.id.tv_order)
    private TextView orderText;

    @ViewMapping(R.id.tv_name)
    private TextView nameText;

    @ViewMapping(R.id.img_head)
    private ImageView headImage;

    @ViewMapping(R.id.rb_score)
    private RatingBar scoreBar;

    @ViewMapping(R.id.btn_order)
    private Button orderButton;

    private DriverInfo driver;

    private DriverSelectListener listener;

    private IncrServiceConfig selectorListener;

    public DriverSelectorItem(Context context) {
        super(context);
        View view = ViewMapUtil.map(this, LayoutInflater.from(getContext()), this);
        addView(view);

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener set the tap does nothing; if setDriver has not been called yet,
                // the listener receives null.
                if (listener != null) {
                    listener.onDriverSelected(driver);
                }
            }
        });
    }

    private void bindData() {

        // The wait time carries its unit, e.g. a ready time of 5 gives "5分钟".
        String readyTime = String.format("%s分钟", driver.getReadyTime());

        SpanBuilder spanBuilder = new SpanBuilder(String.format("该司机距离您%s路程", readyTime));

        // The six-character prefix puts the inserted text at index 6, so the colour covers the
        // wait time and its unit; for "5分钟" that is indices 6 to 9.
        timeText.setText(spanBuilder
                .setColor(0xFFFF6600, 6, 6 + readyTime.length())
                .build());

        String years = driver.getYear();

        String yearString = String.format("驾龄%s年", years);

        SpanBuilder yearBuilder = new SpanBuilder(yearString);

        // The two-character prefix puts the years at index 2; years "10" gets size 20 on indices 2
        // to 4, and the prefix and suffix keep their normal size.
        yearText.setText(yearBuilder
                .setTextSize(20, 2, 2 + years.length())
                .build());

        String orderCount = driver.getService_times();

        String orderCounts = String.format("代驾%s单", orderCount);

        SpanBuilder orderBuilder = new SpanBuilder(orderCounts);

        // Same offsets as the years line: the count starts right after the two-character prefix.
        orderText.setText(orderBuilder
                .setTextSize(20, 2, 2 + orderCount.length())
                .build());

        nameText.setText(driver.getName());

        ((RequestBuilder) ((RequestBuilder) Glide.with(EDJApp.getInstance())
                .load(Integer.valueOf(R.drawable.driver_card))
                .placeholder(R.drawable.default_driver))
                .error(R.drawable.default_driver))
                .into(headImage);

        // When the level text is not a number, the score stays 0 and that is what setRatingScore
        // receives.
        float score = 0;

        try {
            score = Float.parseFloat(driver.getLevel());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        ScreenUtil.setRatingScore(scoreBar, score);

    }

    public DriverSelectListener getListener() {
        return listener;
    }

    public void setListener(DriverSelectListener listener) {
        this.listener = listener;
    }

    public void setDriver(DriverInfo driver) {
        this.driver = driver;
        // The views are rewritten on every call, so an item can be given a new driver.
        bindData();
    }
}
