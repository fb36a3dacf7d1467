/*
 * Lets the user pick a year, month and day from three picker columns and returns the date as epoch
 * milliseconds plus a yyyy-MM-dd string. dateView holds the years, hourView the months and
 * minuteView the days. Callers set the title, initial date, allowFuture and listener, then call
 * show, which builds all three columns from those values. Settling the year rebuilds the months,
 * and settling the month rebuilds the days. Confirm parses the three selected labels, while cancel
 * goes through the dialog's cancel listener.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.view.PickerView;
import cn.obbetor.android.client.ui.view.PickerViewListview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@ViewMapping(R.layout.view_time_selector)
public class TimeSelectorDialog extends Dialog implements
        OnClickListener {

    /**
     * numBegin is the count of years listed before the current one, and numRange the count after
     * it; initYearPicker drops numRange to 0 when future dates are not allowed.
     */
    private final int maxRange = 100;
    private int numRange = maxRange;
    private int numBegin = maxRange;

    private boolean allowFuture;
    private TimeSelectListener listener;
    /**
     * Initial date from setSelectedDate, with a 1-based month; -1 in any field means the current
     * year, month or day.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;

    @ViewMapping(R.id.date_cancel)
    public TextView cancelButton;
    @ViewMapping(R.id.date_confirm)
    public TextView confirmButton;
    @ViewMapping(R.id.date_pv)
    private PickerView dateView;
    @ViewMapping(R.id.hour_pv)
    private PickerView hourView;
    @ViewMapping(R.id.minute_pv)
    private PickerView minuteView;
    @ViewMapping(R.id.tv_title)
    private TextView titleView;


    public TimeSelectorDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        View root = ViewMapUtil.map(this);
        setContentView(root);
        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Back presses and the cancel button both arrive here through cancel(); confirm uses
        // dismiss, which does not fire this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_cancel:
                cancel();
                break;
            case R.id.date_confirm:
                submit();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The pickers are rebuilt on every show, after the window exists, so setters called before
        // show take effect and a dialog shown again starts from the set date.
        initPickers();
    }

    /**
     * Fills the day column (minuteView) for a year and a 0-based month. A year <= 0 keeps the
     * current year, and a month <= 0 becomes January. Without allowFuture, the current month stops
     * at today: on the 17th it lists 1日..17日. A day of -1 selects today's day. Any other day
     * outside 1..totalDay leaves the selection to setItems.
     */
    private synchronized void updateDays(int year, int month, int day) {
        // The calendar is used only to count the requested month's days; the current year and
        // month are read before it is moved.
        Calendar calendar = new GregorianCalendar();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        if (year > 0) {
            calendar.set(Calendar.YEAR, year);
        }
        // The day is set to 1 before the month, so coming from, say, the 31st into a shorter month
        // does not roll over into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month <= 0 ? 0 : month);
        int totalDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int actualDay = new GregorianCalendar()
                .get(Calendar.DAY_OF_MONTH);
        ArrayList<String> list = new ArrayList<>();
        int maxDay = totalDay;
        if (!allowFuture && currentYear == year && currentMonth == month) {
            maxDay = actualDay;
        }
        for (int i = 0; i < maxDay; i++) {
            list.add((i + 1) + "日");
        }
        minuteView.setItems(list, -1);
        if (day == -1) {
            minuteView.selectItem(actualDay - 1);
        } else if (day >= 1 && day <= totalDay) {
            minuteView.selectItem(day - 1);
        }
    }

    private void submit() {
        // Each label carries a suffix (年, 月, 日) that is stripped; one-digit months and days get a
        // leading zero, so 7月 and 5日 become 07 and 05.
        String year = dateView.getSelectedItem();
        year = year.replace("年", "");

        String month = hourView.getSelectedItem();
        month = month.replace("月", "");
        if (month.length() == 1) {
            month = "0" + month;
        }

        String day = minuteView.getSelectedItem();
        day = day.replace("日", "");
        if (day.length() == 1) {
            day = "0" + day;
        }

        String dateText = year + "-" + month + "-" + day;
        // Parses in the default time zone; on a ParseException the result stays 0, and the
        // listener still receives 0 along with the text.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long result = 0;
        try {
            result = df.parse(dateText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        notifyResult(result, dateText);
        this.dismiss();
    }


    /**
     * 展示
     */
    public static void showTimeSelector(String title, int year, int month, int day, final Consumer1<Long> callback) {
        // Opens on the activity that EDJApp reports as topmost and passes only the milliseconds to
        // the callback; a cancel is ignored.
        TimeSelectorDialog dialog = new TimeSelectorDialog(EDJApp.getInstance().getTopActivity());
        dialog.setTitleText(title).setSelectedDate(year, month, day)
                .setListener(new TimeSelectListener() {
                    @Override
                    public void onTimeSelected(long timeMills, String date) {
                        if (callback != null) {
                            callback.accept(timeMills);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    public TimeSelectorDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Month and day are 1-based; -1 in any of them selects the current year, the current month or
     * today's day.
     */
    public TimeSelectorDialog setSelectedDate(int y, int m, int d) {
        this.selectedYear = y;
        this.selectedMonth = m;
        this.selectedDay = d;
        return this;
    }

    /**
     * Read when the pickers are built in show, so it has to be set before show.
     */
    public TimeSelectorDialog setAllowFuture(boolean allowFuture) {
        this.allowFuture = allowFuture;
        return this;
    }

    public TimeSelectorDialog setListener(TimeSelectListener listener) {
        this.listener = listener;
        return this;
    }

    private void initPickers() {
        initYearPicker(selectedYear);
        initMonthPicker(selectedYear, selectedMonth);
        // updateDays takes a 0-based month, so a set month is shifted down by one (3 becomes 2);
        // -1 takes the current month, which Calendar already gives 0-based.
        updateDays(selectedYear, selectedMonth == -1
                ? new GregorianCalendar().get(Calendar.MONTH) : selectedMonth - 1, selectedDay);
    }


    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private synchronized void initMonthPicker(final int year, int month) {
        // Registered anew on each call, replacing the previous listener; it rebuilds the day
        // column with day 0, which skips both selection branches in updateDays.
        hourView.setSettleListener(new PickerViewListview.SettleListener() {

            @Override
            public void onSettled() {
                int year = -1;
                try {
                    String yearDate = dateView.getSelectedItem();
                    yearDate = yearDate.replace("年", "");
                    year = Integer.parseInt(yearDate);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the days are rebuilt even when the year label fails to
                    // parse; year is then -1, and updateDays keeps the current year.
                    updateDays(year, hourView.getSelectedIndex(), 0);
                }
            }
        });

        Calendar calendar = new GregorianCalendar();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        ArrayList<String> list = new ArrayList<>();
        int totalMonth = 12;
        // Without allowFuture, the current year lists only months up to now; with the current
        // month at index 4, the list is 1月..5月.
        if (!allowFuture && currentYear == year) {
            totalMonth = currentMonth + 1;
        }
        for (int i = 0; i < totalMonth; i++) {
            list.add((i + 1) + "月");
        }
        hourView.setItems(list, -1);
        // month is 1-based here; -1 selects the current month, and values outside 1..12, such as
        // the 0 passed from the year settle listener, select nothing explicitly.
        if (month == -1) {
            hourView.selectItem(currentMonth);
        } else if (month >= 1 && month <= 12) {
            hourView.selectItem(month - 1);
        }
    }

    private synchronized void initYearPicker(int year) {
        dateView.setSettleListener(new PickerViewListview.SettleListener() {

            @Override
            public void onSettled() {
                int year = -1;
                try {
                    String yearDate = dateView.getSelectedItem();
                    yearDate = yearDate.replace("年", "");
                    year = Integer.parseInt(yearDate);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Rebuilds the months for the settled year with month 0, so no month is
                    // selected explicitly.
                    initMonthPicker(year, 0);
                }
            }
        });

        ArrayList<String> list = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();
        int currentYear = calendar.get(Calendar.YEAR);

        if (!allowFuture) {
            numRange = 0;
        }

        // Lists the current year minus numBegin through the current year plus numRange: 101
        // entries ending at the current year with allowFuture off, or 201 with it on, and the
        // current year always sits at index numBegin.
        for (int i = -numBegin; i <= numRange; i++) {
            list.add((currentYear + i) + "年");
        }

        int selectedYear = numBegin;

        dateView.setItems(list, -1);
        // A year below -1 picks the last entry, and a year outside the listed span picks the
        // first; otherwise the index is the offset from the first year, so 30 years before the
        // current one gives 100 - 30 = 70.
        if (year == -1) {// 无默认数据，定位当前年
            dateView.selectItem(selectedYear);
        } else if (year < -1) {
            dateView.selectItem(list.size() - 1);
        } else if (year < -2) {
            dateView.selectItem(0);
        } else if (year < currentYear - numBegin || year > currentYear + numRange) {
            dateView.selectItem(0);
        } else {
            dateView.selectItem(year + numBegin - currentYear);
        }
    }

    public interface TimeSelectListener {
        void onTimeSelected(long timeMills, String dateTime);

        void onCancel();
    }

    /**
     * Called from submit before dismiss, so the listener runs while the dialog is still showing.
     */
    private void notifyResult(long timeMills, String dateTime) {
        if (listener != null) {
            listener.onTimeSelected(timeMills, dateTime);
        }
    }

}
