/*
 * A GridView that measures to its full content height: onMeasure replaces the height spec with
 * AT_MOST of Integer.MAX_VALUE >> 2, a size that fits in MeasureSpec's size bits, so every row
 * counts toward the measured height.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class EDJGridView extends GridView {

	public EDJGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(
    			widthMeasureSpec, 
    			View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
    
}
