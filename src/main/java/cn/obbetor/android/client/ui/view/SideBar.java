/*
 * Vertical letter index: onDraw splits the height into one row per entry of the shared static
 * LETTERS list, and touches map to the same rows. While a finger moves, each change of row reports
 * that entry to the listener and shows it in the optional hint TextView. Lifting the finger hides
 * the hint and resets the row tracking.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    /**
     * Static, so every SideBar shares it. It must hold at least one entry before drawing, because
     * the row height is divided by its size.
     */
    public static List<String> LETTERS = new ArrayList<String>();

    private OnLetterChangedListener listener;
    private TextView hintView;

    /**
     * Row last reported, or -1 when no touch is active, so the first row touched is always
     * reported.
     */
    private int lastIndex = -1;

    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    public void setHintView(TextView view) {
        this.hintView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();

        int preIndex = lastIndex;
        OnLetterChangedListener listener = this.listener;
        // For example, a 520px view with 26 letters touched at y 130 gives 130 / 520 * 26 = 6.5,
        // cast to index 6. Touches above or below the view give indices outside the list and are
        // ignored below.
        int index = (int) (y / getHeight() * LETTERS.size());

        if (action == MotionEvent.ACTION_UP) {
            lastIndex = -1;
            invalidate();
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (preIndex != index) {
                // Every slot is reported; the listener gets the same letter the hint view shows.
                if (index >= 0 && index < LETTERS.size()) {
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS.get(index));
                    }
                    if (hintView != null) {
                        hintView.setText(LETTERS.get(index));
                        hintView.setVisibility(View.VISIBLE);
                    }
                    lastIndex = index;
                    invalidate();
                }
            }
        }

        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Rows share the view height evenly, matching the touch slots.
        int singleHeight = height / LETTERS.size(); // pixel per char

        for (int i = 0; i < LETTERS.size(); i++) {
            paint.setColor(Color.parseColor("#333333"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);//抗锯齿
            paint.setTextSize(26);
            paint.setFakeBoldText(true);
            float xPos = width / 2 - paint.measureText(LETTERS.get(i)) / 2;
            // Each entry's baseline sits at the bottom of its row, so row i spans from
            // singleHeight * i down to that baseline.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS.get(i), xPos, yPos, paint);
            // The reset clears every paint setting after each letter; they are set again at the
            // top of the loop.
            paint.reset();
        }
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String text);
    }
}
