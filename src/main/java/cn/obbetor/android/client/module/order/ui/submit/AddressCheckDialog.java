/*
 * Shows a full-screen confirmation dialog with a title, a start address and an end address, and
 * reports the user's choice through boolean callbacks. The static showDialog stores the mode and
 * both callbacks in static fields, builds the dialog on the top activity and fills in the texts.
 * It then labels the end button by mode, binds the click handlers and shows the dialog. Showing
 * slides the container in from the bottom, and every close path plays the matching slide-out and
 * dismisses only when that animation ends. The callbacks and mode are static, so each showDialog
 * call replaces the ones that any dialog still open will use.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_address_check)
public class AddressCheckDialog <T> extends Dialog implements DialogInterface.OnDismissListener {

    @ViewMapping(R.id.view_all)
    private View view_all;
    @ViewMapping(R.id.view_container)
    private View view_container;
    @ViewMapping(R.id.tv_title)
    private TextView tv_title;
    @ViewMapping(R.id.tv_start_address)
    private TextView tv_start_address;
    @ViewMapping(R.id.tv_end_address)
    private TextView tv_end_address;
    @ViewMapping(R.id.end_btn)
    private TextView end_btn;
    @ViewMapping(R.id.start_btn)
    private TextView start_btn;
    @ViewMapping(R.id.sure_btn)
    private TextView sure_btn;
    @ViewMapping(R.id.iv_close)
    private ImageView iv_close;
    /**
     * Shared by every instance and overwritten by each showDialog call. The start and end buttons
     * report to primaryCallback, and the sure button reports to secondaryCallback. A null callback
     * is skipped, but the dialog still closes.
     */
    private static Consumer1<Boolean> primaryCallback;
    private static Consumer1<Boolean> secondaryCallback;
    /**
     * Read by the end button when it is clicked, not when it is bound, so a later showDialog with
     * another mode changes what an already open dialog reports.
     */
    private static int mode;
    private static String pendingInfo;

    private DialogListener listener;
    private static boolean cancelable;

    public interface DialogListener<T>{

        void onAction(AddressCheckDialog dialog, int index, T item);

        void onDismiss();
    }


    /**
     * Private, so showDialog is the only way to build one. Every use of the view fields happens
     * after this constructor has set the content view.
     */
    private AddressCheckDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        setContentView(ViewMapUtil.map(this));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Must run before the user can act: without it, the background, the close icon and the three
     * buttons do nothing. showDialog calls it after the texts are set.
     */
    private void bindListeners() {

        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button always passes true to the primary callback.
                if (primaryCallback != null) {
                    primaryCallback.accept(true);
                }
                dismissWithAnimation();
            }
        });

        end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryCallback != null) {
                    // The end button passes true when mode is 1 and false for any other mode, so
                    // with mode 1 the primary callback cannot tell the start and end buttons
                    // apart.
                    if(mode == 1)
                    {

                        primaryCallback.accept(true);
                    }
                    else
                    {
                        primaryCallback.accept(false);
                    }
                }
                dismissWithAnimation();
            }
        });

        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryCallback != null) {
                    secondaryCallback.accept(true);
                }
                dismissWithAnimation();
            }
        });
    }

    private void playShowAnimation() {
        Animation dialogAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_bottom_in);
        // The fixed 250 ms replaces whatever duration the animation resource declares, and it
        // matches the exit animation.
        dialogAnimation.setDuration(250);
        view_container.startAnimation(dialogAnimation);
    }

    public void setTitleText(String title){
        tv_title.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key plays the slide-out instead of closing at once.
        cancelable = false;
        dismissWithAnimation();
    }

    @Override
    public void show() {
        // super.show runs first so the container is on screen before its entry animation starts.
        super.show();
        playShowAnimation();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    private void dismissWithAnimation() {

        Animation dialogAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_bottom_out);
        dialogAnimation.setDuration(250);
        // dismiss runs in onAnimationEnd, so the dialog stays open for the 250 ms slide-out and
        // closes only when it finishes.
        dialogAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view_container.startAnimation(dialogAnimation);
    }

    public void setEndAddress(String addressStr)
    {
        tv_end_address.setText(addressStr);
    }

    public void setStartAddress(String addressStr)
    {
        tv_start_address.setText(addressStr);

    }

    /**
     * Call this on the main thread while an activity is on top, because the dialog is built on
     * EDJApp's top activity. The mode and callbacks are stored before the dialog exists, and the
     * click handlers read them later.
     */
    public static <ItemType> void showDialog(String title, String start, String end,
                                             int mode,Consumer1<Boolean> primarycb,
                                  Consumer1<Boolean>  secondarycb) {
        AddressCheckDialog.mode = mode;
        primaryCallback = primarycb;
        secondaryCallback = secondarycb;
        AddressCheckDialog dialog = new AddressCheckDialog(EDJApp.getInstance().getTopActivity());
        dialog.setTitleText(title);
        dialog.setStartAddress(start);
        dialog.setEndAddress(end);
        // The label follows the same mode test as the end button's click: mode 1 pairs "修改目的地"
        // with reporting true, and any other mode pairs "帮朋友叫代驾" with false.
        if(mode == 1)
        {
            dialog.setEndButtonText("修改目的地");

        }
        else
        {
            dialog.setEndButtonText("帮朋友叫代驾");
        }

        dialog.bindListeners();

        dialog.show();



    }

    /**
     * Stored in a static field, so the value is shared by all instances.
     */
    public static void setPendingInfo(String pending)
    {
        pendingInfo = pending;
    }

    public void setListener(DialogListener listener)
    {
        this.listener = listener;
    }

    public void setEndButtonText(String text) {
            end_btn.setText(text);
    }
}
