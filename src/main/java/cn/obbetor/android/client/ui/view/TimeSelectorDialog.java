/*
 * A full-screen dialog with three cascading wheels for day, hour and minute, whose confirm button
 * turns the picked labels back into a time in millis for the callback. show() computes the
 * earliest bookable time and fills the day wheel, then updateHours() and updateMinutes() fill the
 * other two. When a wheel settles, the wheels to its right are rebuilt, so hours and minutes
 * before the earliest time appear only on later days and hours. The days list and earliest are
 * shared state set in show() and read by the update methods and by confirm, so they hold values
 * only once the dialog has been shown.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks the departure time of a booked order: a day (today and the days after it), an hour and a
 * minute in steps of ten. The first row of each wheel is the earliest time that can be booked, the
 * current time rounded up to the next step, so the wheels open at the current time.
 */
@ViewMapping(R.layout.view_time_selector)
public class TimeSelectorDialog extends Dialog implements OnClickListener {

    /**
     * Number of days in the day wheel, starting with the earliest day.
     */
    private static final int DAYS = 3;
    /**
     * Minute wheel step, and also the unit that earliest is rounded up to.
     */
    private static final int MINUTE_STEP = 10;

    private int type = -1;
    private Consumer1<Long> callback;
    /** Midnight of each day the day wheel lists. */
    private final ArrayList<Long> days = new ArrayList<>();
    private Calendar earliest;

    @ViewMapping(R.id.date_cancel)
    public TextView cancelButton;
    @ViewMapping(R.id.date_confirm)
    public TextView confirmButton;
    @ViewMapping(R.id.date_pv)
    private PickerView dayView;
    @ViewMapping(R.id.hour_pv)
    private PickerView hourView;
    @ViewMapping(R.id.minute_pv)
    private PickerView minuteView;
    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    public TimeSelectorDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        // The annotated view fields are filled by this mapping and are used only after it.
        setContentView(ViewMapUtil.map(this));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dayView.setSettleListener(new PickerViewListview.SettleListener() {
            @Override
            public void onSettled() {
                updateHours();
            }
        });
        hourView.setSettleListener(new PickerViewListview.SettleListener() {
            @Override
            public void onSettled() {
                updateMinutes();
            }
        });
    }

    /**
     * Builds the dialog on the current top activity without showing it; the picked time reaches
     * the callback in millis, and cancelling is ignored.
     */
    public static TimeSelectorDialog create(String title, int type, boolean allowFuture, Consumer1<Long> callback) {
        TimeSelectorDialog dialog = new TimeSelectorDialog(EDJApp.getInstance().getTopActivity());
        dialog.titleView.setText(title);
        dialog.callback = callback;
        return dialog.setType(type);
    }

    public TimeSelectorDialog setType(int type) {
        this.type = type;
        return this;
    }

    /** The wheels are rebuilt from the current time on every show. */
    @Override
    public void show() {
        super.show();
        earliest = Calendar.getInstance();
        earliest.set(Calendar.SECOND, 0);
        earliest.set(Calendar.MILLISECOND, 0);
        // Adds the distance to the next multiple of the step, or a whole step when the minute is
        // already on one: 14:37 gets 3 minutes and becomes 14:40, 14:40 becomes 14:50, and 23:55
        // becomes 0:00 of the next day, which then heads the day wheel.
        earliest.add(Calendar.MINUTE, MINUTE_STEP - earliest.get(Calendar.MINUTE) % MINUTE_STEP);
        days.clear();
        ArrayList<String> dayItems = new ArrayList<>();
        // Midnight of earliest's day; each pass of the loop adds one day to it.
        Calendar day = (Calendar) earliest.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        for (int i = 0; i < DAYS; i++) {
            days.add(day.getTimeInMillis());
            dayItems.add((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayView.setItems(dayItems, -1);
        // Hours, and through them minutes, must follow the new day list.
        updateHours();
    }

    private boolean isEarliestDay() {
        // A negative index, meaning no selection yet, counts as the first day, so the wheels stay
        // limited by earliest.
        return dayView.getSelectedIndex() <= 0;
    }

    private void updateHours() {
        ArrayList<String> list = new ArrayList<>();
        // On the first day the hours start at earliest's hour, so 14:40 gives 14 to 23; on later
        // days all 24 hours are listed.
        for (int h = isEarliestDay() ? earliest.get(Calendar.HOUR_OF_DAY) : 0; h < 24; h++) {
            list.add(h + "点");
        }
        hourView.setItems(list, -1);
        // The hour list has just changed, so the minute list is rebuilt for whichever hour is now
        // selected.
        updateMinutes();
    }

    private void updateMinutes() {
        // The minute limit applies only on the first day at earliest's hour: with earliest at
        // 14:40, hour 14 offers 40 and 50, while hour 15 offers 0 to 50.
        boolean earliestHour = isEarliestDay() && selected(hourView, "点") == earliest.get(Calendar.HOUR_OF_DAY);
        ArrayList<String> list = new ArrayList<>();
        for (int m = earliestHour ? earliest.get(Calendar.MINUTE) : 0; m < 60; m += MINUTE_STEP) {
            list.add(m + "分");
        }
        minuteView.setItems(list, -1);
    }

    private static int selected(PickerView view, String unit) {
        // Strips the unit suffix from the selected label and parses what remains, so the label for
        // hour 15 gives 15.
        return Integer.parseInt(view.getSelectedItem().replace(unit, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_cancel:
                cancel();
                break;
            case R.id.date_confirm:
                Calendar time = Calendar.getInstance();
                // Index -1 falls back to the first day; the result is that day's midnight plus the
                // hour and minute below, with seconds and millis already zero.
                time.setTimeInMillis(days.get(Math.max(dayView.getSelectedIndex(), 0)));
                time.set(Calendar.HOUR_OF_DAY, selected(hourView, "点"));
                time.set(Calendar.MINUTE, selected(minuteView, "分"));
                if (callback != null) {
                    callback.accept(time.getTimeInMillis());
                }
                dismiss();
                break;
        }
    }
}
