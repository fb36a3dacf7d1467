/*
 * A RecyclerView wheel that works with a PickerAdapter: it sizes itself to the adapter's visible
 * row count, snaps the nearest row to its middle with a LinearSnapHelper, and passes that row to
 * the adapter as the selection once each scroll stops. With any other adapter it measures and
 * draws as a plain RecyclerView and reports nothing.
 */
package cn.obbetor.android.client.ui.widgets.pickerscrolls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.ui.widgets.picker.adapter.PickerAdapter;

/**
 * A vertical wheel of rows from a {@link PickerAdapter}: scrolling settles a row in the middle,
 * which is between two divider lines and is reported as selected.
 */
public class ScrollPickerView<T> extends RecyclerView {

    private final Paint dividerPaint = new Paint();
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
        dividerPaint.setStrokeWidth(1);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The measured height depends on the adapter, so a new adapter needs a new layout.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (getAdapter() instanceof PickerAdapter) {
            PickerAdapter picker = (PickerAdapter) getAdapter();
            // Height is fixed at row height times visible rows, so 120 pixel rows with 3 visible
            // give 360 pixels whatever the parent offers.
            heightSpec = MeasureSpec.makeMeasureSpec(picker.getItemHeight() * picker.getVisibleItemCount(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Selection is reported only once scrolling has fully stopped and a layout manager is set.
        if (state != SCROLL_STATE_IDLE || !(getAdapter() instanceof PickerAdapter) || getLayoutManager() == null) {
            return;
        }
        View center = snapHelper.findSnapView(getLayoutManager());
        if (center != null) {
            PickerAdapter picker = (PickerAdapter) getAdapter();
            // Adapter position minus offset gives the data index; padding rows give indices that
            // the adapter drops.
            picker.onSelected(getChildAdapterPosition(center) - picker.getOffset());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getAdapter() instanceof PickerAdapter) {
            PickerAdapter picker = (PickerAdapter) getAdapter();
            int itemHeight = picker.getItemHeight();
            // In a 360 pixel view with 120 pixel rows, the two lines fall at 120 and 240, framing
            // the middle row.
            float top = (getHeight() - itemHeight) / 2f;
            dividerPaint.setColor(picker.getDividerColor());
            canvas.drawLine(0, top, getWidth(), top, dividerPaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
        }
    }
}
