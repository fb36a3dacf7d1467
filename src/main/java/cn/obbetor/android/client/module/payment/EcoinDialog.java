/*
 * Shows a full-screen dialog where the user picks how many e-coins to apply, from zero up to the
 * fee item's maximum, in steps of the item's rate. The static show opens it over the app's top
 * activity and stores the caller's callback. The plus and minus views change the selected count,
 * and the OK button shows the money it is worth. Confirming hands the count to the callback once,
 * and confirming, cancelling or dismissing all clear it, so at most one callback is pending at a
 * time.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.FeeDetailItem;

import java.util.Locale;

@ViewMapping(R.layout.dialog_ecoin)
public class EcoinDialog extends Dialog implements View.OnClickListener {

    @ViewMapping(R.id.id_tv_sub) private TextView tvSub;
    @ViewMapping(R.id.id_tv_plus) private TextView tvPlus;
    @ViewMapping(R.id.id_tv_ecoin) private TextView tvEcoin;
    @ViewMapping(R.id.id_tv_notice) private TextView tvNotice;
    @ViewMapping(R.id.id_btn_ok) private Button btnOk;
    @ViewMapping(R.id.id_btn_cancel) private Button btnCancel;

    private int maxCount;
    private int step;
    private int selectedCount;
    /**
     * Static, so every instance shares it and a newer show replaces any older pending callback.
     */
    private static Consumer1<Integer> callback;

    private EcoinDialog(Context ctx, FeeDetailItem item) {
        super(ctx, R.style.style_edj_dialog);
        setContentView(ViewMapUtil.map(this));
        if (getWindow() != null) {
            // -1 is MATCH_PARENT, so the window fills the screen both ways.
            getWindow().setLayout(-1, -1);
        }
        bind(item);
    }

    /**
     * Returns null, with no dialog shown, when the item is null or no activity is on top.
     */
    public static Dialog show(FeeDetailItem item, Consumer1<Integer> callback) {
        EcoinDialog.callback = callback;
        if (item == null) {
            return null;
        }
        Activity activity = EDJApp.getInstance().getTopActivity();
        Dialog dialog = null;
        if (activity != null) {
            dialog = new EcoinDialog(activity, item);
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_cancel:
                dismiss();
                break;
            case R.id.id_btn_ok:
                confirm();
                break;
            case R.id.id_tv_plus:
                // Room left after one more step. If a full step no longer fits, the count jumps
                // straight to maxCount. For example, with max 25 and step 10, the sequence is 10,
                // 20, 25.
                final int value = maxCount - (selectedCount + step);
                if (value >= 0) {
                    tvEcoin.setText(selectedCount + step + "");
                    selectedCount += step;
                } else {
                    tvEcoin.setText(maxCount + "");
                    selectedCount = maxCount;
                }
                btnOk.setText(describeAmount(selectedCount));
                break;
            case R.id.id_tv_sub:
                // Going down, any result below one step snaps to zero and clears the field; with
                // step 10, 25 goes to 15 and then to 0 rather than 5.
                if (selectedCount - step < step) {
                    tvEcoin.setText("");
                    selectedCount = 0;
                } else {
                    tvEcoin.setText(selectedCount - step + "");
                    selectedCount -= step;
                }
                btnOk.setText(describeAmount(selectedCount));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // allow the dialog to interact with the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    private void bind(FeeDetailItem item) {
        // The item's rate is both the step size and the number of coins per currency unit in
        // describeAmount.
        maxCount = item.getMax();
        step = item.getRate();
        selectedCount = item.getCurrentEcoin();

        tvNotice.setText("本单最多可使用" + maxCount + "e币");
        // A zero starting count leaves the field empty and the button on its plain label.
        if (selectedCount == 0) {
            btnOk.setText("确定");
            tvEcoin.setText("");
        } else {
            btnOk.setText(describeAmount(selectedCount));
            tvEcoin.setText(selectedCount + "");
        }

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvPlus.setOnClickListener(this);
        tvSub.setOnClickListener(this);

        // Clearing on both close paths stops a closed dialog from reporting a count later.
        setOnCancelListener(di -> callback = null);
        setOnDismissListener(di -> callback = null);

    }


    /**
     * The callback is cleared before dismiss, so it fires only once per confirmation.
     */
    private void confirm() {
        if (callback != null) {
            callback.accept(selectedCount);
            callback = null;
        }
        dismiss();
    }

    /**
     * Divides the count by the step to get the money amount: with step 10, 20 gives a whole 2 and
     * 25 gives 2.50. A step of 0 makes the remainder throw, and the catch then falls back to the
     * plain label.
     */
    public String describeAmount(int stateCode) {
        try {
            if (stateCode == 0) {
                return "确认";
            }
            if (stateCode % step == 0) {
                return String.format(Locale.getDefault(), "抵用%d元", stateCode / step);
            } else {
                return String.format(Locale.getDefault(), "抵用%.2f元", (float) stateCode / step);
            }
        } catch (Exception e) {
            return "确定";
        }
    }
}
