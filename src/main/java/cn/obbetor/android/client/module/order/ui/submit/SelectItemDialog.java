/*
 * Shows a full-screen picker that lists items, highlights one and hands the confirmed item to a
 * caller's callback. The static showSelectDialog entry point rejects a null or empty list, stores
 * its options in static fields, builds the dialog, then sets listener, title, subtitle and items,
 * binds the buttons and shows it. The constructor reads those static fields, so they must be
 * written before it runs. Row taps only move the highlight; the sure button reports the
 * highlighted item. Every close path plays the out animation, then dismisses, and the dismiss
 * listener unregisters the dialog from the global event bus that the constructor joined.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.callback.functional.Consumer3;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.ScreenEvent;
import cn.obbetor.android.client.ui.widgets.AutoSizeListView;

import java.util.List;

/**
 * 提交订单后多司机显示 选择司机号码
 */

@ViewMapping(R.layout.view_selector)
public class SelectItemDialog<T> extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Compared against dialogType: STATE_MULTI selects the driver-back analytics event in
     * onBackPressed, and any value other than STATE_SINGLE hides the subtitle in setTitle.
     */
    static int STATE_SINGLE = 1;
    static int STATE_MULTI = 2;

    /**
     * These fields are static, so each showSelectDialog call overwrites them for every instance,
     * including one already open.
     */
    private static int dialogType;
    private Context context;
    /**
     * Index that the adapter highlights and that the sure button reports; the caller's value must
     * lie inside the list, or items.get throws IndexOutOfBoundsException on confirm.
     */
    private static int selectedIndex;
    private static boolean showRemember = false;
    private static boolean rememberChecked = false;
    /**
     * Preferences key built from a fixed prefix plus the user id; the constructor reads it to
     * preset the radio button.
     */
    public static String rememberKey = "";
    /**
     * Passed as the third argument of both back-press analytics events; it stays null until
     * setTrackingKey is called.
     */
    private static String trackingKey;

    @ViewMapping(R.id.view_container)
    private View containerView;
    @ViewMapping(R.id.tv_title)
    private TextView titleView;
    @ViewMapping(R.id.sub_title)
    private TextView subTitleView;
    @ViewMapping(R.id.close)
    private ImageView closeView;
    @ViewMapping(R.id.lv_numbers)
    private AutoSizeListView numberListView;
    @ViewMapping(R.id.tv_sure)
    private TextView sureView;
    @ViewMapping(R.id.rl_remember)
    private RelativeLayout rememberLayout;
    @ViewMapping(R.id.view_radio)
    private RadioButton rememberRadio;

    private SelectItemListener listener;

    private List<T> items;

    private NumberAdapter adapter;


    /**
     * The view fields are used right after ViewMapUtil.map(this), so the mapping has to fill them
     * before the list listener and the remember row are set up.
     */
    private SelectItemDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        // This registration is undone only by the listener that showSelectDialog installs, which
        // unregisters the dialog when it is dismissed.
        AppConstants.GLOBAL_EVENT_BUS.register(this);

        setContentView(ViewMapUtil.map(this));

        this.context = context;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        numberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only changes the highlight; nothing is reported until the sure button is
                // pressed.
                selectedIndex = position;

                if (adapter != null) {
                    // Redraws the rows so that getView applies the large style to the newly
                    // selected position.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // showRemember is read here, which is why showSelectDialog writes it before calling the
        // constructor.
        if(showRemember) {
            rememberLayout.setVisibility(View.VISIBLE);
            rememberChecked = AppConstants.APP_CONFIG_PREFS.getBoolean(rememberKey, false);
            rememberRadio.setChecked(rememberChecked);
        } else {
            rememberLayout.setVisibility(View.GONE);
        }

        this.setOnDismissListener(this);
    }

    @Override
    public void onBackPressed() {
        // With dialogType 2 (STATE_MULTI) the back press logs SelectDriverBack; any other value
        // logs SelectPayTypeBack.
        Boolean isPrePay = dialogType == STATE_MULTI ? true : false;
        if(isPrePay){
            EventUploader.logEvent(AnalyticsEvent.SelectDriverBack.getCode(), ViewAction.Close.getValue(), trackingKey);
        } else {
            EventUploader.logEvent(AnalyticsEvent.SelectPayTypeBack.getCode(), ViewAction.Close.getValue(), trackingKey);
        }
        // Back does not dismiss at once; dismissal waits for the end of the out animation.
        hideWithAnimation();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SelectItemListener listener = this.listener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void show() {
        // setItems must run first; an empty list leaves the dialog hidden, so neither animation
        // nor dismissal happens.
        if (items.size() == 0) {
            return;
        }

        super.show();

        // start the enter animation shortly after the window is shown
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                containerView.setVisibility(View.VISIBLE);
                showWithAnimation();
            }
        }, 30);
    }

    private void hideWithAnimation() {
        // Fixes the duration at 250 ms whatever the animation resource sets, which matches the
        // enter animation.
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        out.setDuration(250);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss fires onDismiss, which passes it to the listener and ends the event-bus
                // registration.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        containerView.startAnimation(out);
    }

    /**
     * Called by showSelectDialog after setItems, because the sure handler reads items and
     * selectedIndex.
     */
    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });


        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs right away, while the out animation is still playing; with
                // selectedIndex 1 and items [a, b] it receives (this, 1, b).
                hideWithAnimation();

                if (listener != null) {
                    listener.onItemSelected(SelectItemDialog.this, selectedIndex, items.get(selectedIndex));
                }

                if(showRemember) {
                }
            }
        });

        if (showRemember) {
            rememberRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the static flag and the radio button together, so the two stay in
                    // step.
                    rememberChecked = !rememberChecked;
                    rememberRadio.setChecked(rememberChecked);
                }
            });

        }
    }

    private void showWithAnimation() {
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        in.setDuration(250);

        containerView.startAnimation(in);
    }

    public static void setTrackingKey(String key) {
        trackingKey = key;
    }

    /**
     * Relies on dialogType already being set: with STATE_MULTI (2) the subtitle is hidden, and
     * with STATE_SINGLE (1) it stays visible.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
        if(dialogType != STATE_SINGLE) {
            subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback pair: onItemSelected fires on confirm, before dismissal ends, and onDismiss fires
     * once the dialog is gone.
     */
    public interface SelectItemListener<T1> {
        void onItemSelected(SelectItemDialog mForm, int index, T1 item);

        void onDismiss();
    }

    public static <ItemType> void showSelectDialog(boolean showRemember, int selectedIndex, int dialogType, String title,
                                                   String subTitle, List<ItemType> items,
                                                   Consumer3<SelectItemDialog, Integer, ItemType> selectCallback,
                                                   Consumer1<Boolean> onClose) {
        // Returns without creating a dialog, so neither callback is invoked.
        if (items == null || items.size() == 0) {
            return;
        }

        // AccountManager.getUserInfo() must be non-null at this point.
        rememberKey = "is_remember_my_choose" + AccountManager.getUserInfo().userId;

        // These static writes must come before the constructor below, which reads showRemember.
        SelectItemDialog.showRemember = showRemember;
        SelectItemDialog.dialogType = dialogType;
        SelectItemDialog.selectedIndex = selectedIndex;

        // The dialog is attached to the app's current top activity.
        SelectItemDialog dialog = new SelectItemDialog(EDJApp.getInstance().getTopActivity());
        dialog.setListener(new SelectItemDialog.SelectItemListener<ItemType>() {
            @Override
            public void onItemSelected(SelectItemDialog mForm, int index, ItemType item) {
                if (selectCallback != null) {
                    selectCallback.accept(mForm, index, item);
                }
            }

            @Override
            public void onDismiss() {
                // Closes the bus registration that the constructor opened, so ScreenEvents stop
                // reaching this instance.
                AppConstants.GLOBAL_EVENT_BUS.unregister(dialog);
            }
        });

        dialog.setTitle(title);

        // With a null or empty subtitle, the layout's own subtitle text is left as it is.
        if (!TextUtils.isEmpty(subTitle)) {
            dialog.setSubTitle(subTitle);
        }

        dialog.setItems(items);

        dialog.bindListeners();

        dialog.show();
    }

    /**
     * Any ScreenEvent posted on the global bus while the dialog is registered closes it on the
     * main thread with the same animation as back.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDismissEvent(ScreenEvent event) {
        hideWithAnimation();
    }

    public void setListener(SelectItemListener listener) {
        this.listener = listener;
    }

    public void setSubTitle(String s) {
        subTitleView.setText(s);
    }

    /**
     * items must be assigned before the adapter is created, because the NumberAdapter constructor
     * passes the items field to ArrayAdapter.
     */
    public void setItems(List<T> list) {
        this.items = list;
        adapter = new NumberAdapter(getContext(), R.layout.item_driver_number);
        numberListView.setAdapter(adapter);
    }

    private class NumberAdapter extends ArrayAdapter<T> {
        NumberAdapter(Context context, int layout) {
            super(context, layout, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused.
            View v = getLayoutInflater().inflate(R.layout.item_driver_number, null);

            TextView number = v.findViewById(R.id.tv_number);

            // With selectedIndex 2, row 2 is drawn at size 24 in the dark colour and every other
            // row at size 16 in the second colour.
            if (selectedIndex == position) {
                number.setTextSize(24);
                number.setTextColor(context.getResources().getColor(R.color.color_19191A));
            } else {
                number.setTextSize(16);
                number.setTextColor(context.getResources().getColor(R.color.edit_shouqi_bg));
            }
            // Each row's label is the item's toString().
            number.setText(items.get(position).toString());

            return v;
        }

    }
}
