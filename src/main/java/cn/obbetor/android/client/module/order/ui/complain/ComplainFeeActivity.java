/*
 * Collects a fee complaint about a driver, made from preset reasons picked in a grid plus optional
 * free text, and submits it through FeedbackApi for one order. onCreate binds the annotated views
 * and fills the grid with two fixed driver reasons. It also keeps the commit button disabled and
 * dimmed until text is typed or a reason is picked. Picked grid positions are kept as strings in
 * selectedReasons; submitComplain maps them back to reason details, joins them and the trimmed
 * text with commas, and sends the result. complainRequest holds a single request, which a resubmit
 * or onDestroy cancels; success shows a toast and closes the screen, and failure offers a retry
 * with the same text.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.model.ApiError;
import cn.obbetor.android.client.module.order.ui.comment.ReasonAdapter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJGridView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog.ButtonType;
import cn.obbetor.android.client.ui.widgets.ButtonDialog.OnDialogButtonClickListener;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.nineoldandroids.view.ViewHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 司机费用投诉Activity
 */
@ViewMapping(R.layout.activity_complain_fee)
public class ComplainFeeActivity extends BaseActivity {

    @ViewMapping(R.id.edt_suggestion)
    private EditText suggestionEdit;

    @ViewMapping(R.id.gv_reasons)
    private EDJGridView reasonGrid;

    @ViewMapping(R.id.sv_main)
    private ScrollView scrollView;

    private String orderId;

    private JsonRequest complainRequest;

    /**
     * Tells submitComplain which list to resolve picked positions against: orderReasons when true,
     * driverReasons otherwise; loadDriverReasons sets it to false.
     */
    private boolean hasOrderReasons;

    private ReasonAdapter reasonAdapter;

    private List<ApiError> orderReasons = new ArrayList<>();
    private List<Integer>  reasonIndices = new ArrayList<>();
    private List<ApiError> driverReasons = new ArrayList<>();

    /**
     * Grid positions of the picked reasons, stored as decimal strings in the order they were
     * picked; contains and remove compare string values, so each position appears at most once.
     */
    private List<String> selectedReasons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from the class-level @ViewMapping, and the same call binds the
        // annotated fields used below.
        addContentView(ViewMapUtil.map(this));
        setTitleText(getString(R.string.complain_fee_title));
        setLeftButtonIcon(R.drawable.btn_title_back);
        setTitleBar("", getString(R.string.common_commit));
        // The button starts disabled at alpha 0.3 until the text watcher or a grid tap finds some
        // input.
        rightButton.setEnabled(false);
        ViewHelper.setAlpha(rightButton, 0.3f);
        // The launching intent must carry extras; if order_id is missing, orderId stays null.
        orderId = getIntent().getExtras().getString("order_id");

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComplain();
            }
        });

        suggestionEdit.setHint(getString(R.string.complain_fee_hint));
        suggestionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // After a 200 ms delay, scrolls to the bottom so the input is visible, then
                    // requests focus again because fullScroll can move focus to another view.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            suggestionEdit.requestFocus();
                        }
                    }, 200);
                }
            }
        });

        suggestionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                suggestionEdit.requestFocus();
                // The check uses the untrimmed text, so spaces alone enable the button;
                // submitComplain then trims, finds nothing, shows a prompt and disables the button
                // again.
                if (TextUtils.isEmpty(suggestionEdit.getText()) && selectedReasons.size() <= 0) {
                    rightButton.setEnabled(false);
                    ViewHelper.setAlpha(rightButton, 0.3f);
                } else {
                    rightButton.setEnabled(true);
                    ViewHelper.setAlpha(rightButton, 1f);
                }
            }
        });

        initReasons();
    }

    private void initReasons() {
        loadDriverReasons();
    }

    private void loadDriverReasons() {
        // Adds two fixed reasons with ids 1 and 2; tapping them stores their grid positions, 0 and
        // 1, not these ids.
        hasOrderReasons = false;
        driverReasons.clear();
        driverReasons.add(new ApiError(1, getResources().getString(R.string.complainfee_driver_wrong_click)));
        driverReasons.add(new ApiError(2, getResources().getString(R.string.complainfee_driver_already_online_payed)));
        showReasons(driverReasons);
    }

    /**
     * The first call creates the adapter and attaches the click listener; later calls only swap in
     * the new list, so the listener is attached once.
     */
    private void showReasons(List<ApiError> reasons) {
        if(reasonAdapter == null) {
            reasonAdapter = new ReasonAdapter(this, reasons);
            reasonGrid.setAdapter(reasonAdapter);
            reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap toggles the position: a picked one is removed, and the button is
                    // disabled only if nothing is left picked and the text is empty; a new one is
                    // added and always enables the button.
                    if(selectedReasons.contains(String.valueOf(position))) {
                        selectedReasons.remove(String.valueOf(position));
                        if(selectedReasons.size() <= 0 && TextUtils.isEmpty(suggestionEdit.getText())) {
                            rightButton.setEnabled(false);
                            ViewHelper.setAlpha(rightButton, 0.3f);
                        }
                    } else {
                        selectedReasons.add(String.valueOf(position));
                        rightButton.setEnabled(true);
                        ViewHelper.setAlpha(rightButton, 1f);
                    }

                    // Passes the current selection to the adapter, then refreshes so the grid
                    // redraws with it.
                    reasonAdapter.setSelectedKeys(selectedReasons);
                    reasonAdapter.notifyDataSetChanged();
                }
            });
        } else {
            reasonAdapter.setReasons(reasons);
            reasonAdapter.notifyDataSetChanged();
        }
    }

    private void submitComplain() {
        StringBuffer complain = new StringBuffer();
        List<ApiError> reasons = hasOrderReasons ? orderReasons : driverReasons;

        if(reasons != null && reasons.size() > 0) {
            for (String selected : selectedReasons) {
                // A position that doesn't parse (giving -1) or falls outside the list is skipped,
                // so a stale position never causes an index error.
                int index = ScreenUtil.parseInt(selected, -1);
                if(index >= 0 && reasons.size() > index) {
                    // A comma is added only between items; for example, picking position 1 then 0
                    // and typing "late" gives "<detail at 1>,<detail at 0>,late", in pick order.
                    if(!TextUtils.isEmpty(complain)) {
                        complain.append(",");
                    }
                    complain.append(reasons.get(index).detail);
                }
            }
        }

        String suggest = suggestionEdit.getText().toString().trim();

        // Sending needs at least one resolved reason or some trimmed text; otherwise the method
        // shows a prompt, dims the button and returns without sending.
        if (TextUtils.isEmpty(complain.toString()) && TextUtils.isEmpty(suggest)) {
            ToastUtil.showMessage(getResources().getString(R.string.please_comment));
            rightButton.setEnabled(false);
            ViewHelper.setAlpha(rightButton, 0.3f);
            return;
        } else {
            if(!TextUtils.isEmpty(suggest)) {
                if(!TextUtils.isEmpty(complain)) {
                    complain.append(",");
                }

                complain.append(suggest);
            }
        }

        // Only the joined text is sent; the reasons' numeric ids are not passed.
        submitOrderComplain(orderId, complain.toString());

    }

    @Override
    protected void onDestroy() {
        if (complainRequest != null) {
            // Cancelling stops Volley from delivering onComplainSuccess or the retry dialog to a
            // destroyed activity, and setting the field to null drops the reference.
            complainRequest.cancel();
            complainRequest = null;
        }
        super.onDestroy();
    }


    private void onComplainSuccess() {
        hideLoading();
        ToastUtil.showMessage(R.string.complain_success);
        finish();
    }

    @Override
    protected View onCreateContentView(ViewGroup parent) {
        // Each time the content view is built, a one-button notice dialog is shown; its OK button
        // only dismisses it.
        DialogUtils.showSingleButtonDialog(this, getString(R.string.complain_dlg_title), getString(R.string.complain_dlg_content),
                getString(R.string.common_ok), new OnDialogButtonClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ButtonType type) {
                        dialog.dismiss();
                    }
                });
        // The view itself still comes from BaseActivity's implementation.
        return super.onCreateContentView(parent);
    }

    /**
     * content is the text already joined, so a retry resends it unchanged without reading the grid
     * or the input again.
     */
    private void showRetryDialog(String errorMsg, final String content) {
        hideLoading();
        DialogUtils.showTwoButtonDialog(this, null, errorMsg, getString(R.string.common_cancle), getString(R.string.try_again), new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonType type) {
                dialog.dismiss();
                if (type == ButtonType.RIGHT) {
                    submitOrderComplain(orderId, content);
                }
            }
        });
    }

    private void submitOrderComplain(final String orderId, final String contents) {
        showWaiting();
        // Cancelling any earlier request before starting a new one keeps at most one submission in
        // flight from this screen.
        if (complainRequest != null) {
            complainRequest.cancel();
        }
        // Passes "1" as the third argument; the driver complaint screen passes "0" here.
        complainRequest = FeedbackApi.submitOrderComplaint(orderId, contents, "1", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onComplainSuccess();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetryDialog(error.getLocalizedMessage(), contents);
            }
        });
    }
}
