/*
 * Lets a user type a free-text complaint about a driver and send it for either a regular order or
 * a booking, depending on an intent flag. The right title-bar button triggers onClick, which
 * checks the text and the network and then calls one of two submit methods. Each submit method
 * shows a loading indicator, cancels the earlier request held in its field and starts a
 * FeedbackApi call. Success clears the text, shows a long toast and closes the screen. Failure
 * hides the loading indicator and shows a retry dialog that resends the same text by the same
 * route.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.netstate.NetworkUtils;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ButtonDialog.ButtonType;
import cn.obbetor.android.client.ui.widgets.ButtonDialog.OnDialogButtonClickListener;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ComplainDriverActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last trimmed text read by onClick; the submit methods get it as a parameter and
     * keep their own copy for retries.
     */
    private String      content = "";
    private EditText    editSuggestion;
    /**
     * Both ids are read from the intent extras in onCreate; only the one matching
     * isAppointmentOrder is sent, so the other may be null.
     */
    private String      orderId, bookingId;
    private boolean     isAppointmentOrder;
    /**
     * Pending Volley requests, kept so that a resubmit or onDestroy can cancel them;
     * submitAppointmentComplain stores into orderRequest and submitOrderComplain stores into
     * bookingRequest.
     */
    private JsonRequest orderRequest, bookingRequest;

    /**
     * Both routes share this success handler, which ends loading, empties the input, shows a long
     * confirmation toast and then closes the activity.
     */
    private void onComplainSubmitted() {
        hideLoading();
        editSuggestion.setText("");
        Toast.makeText(ComplainDriverActivity.this, "您的投诉已提交至客服，我们会尽快处理", Toast.LENGTH_LONG).show();
        this.finish();
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.btnRight) {
            // Because the text is trimmed, input made only of spaces counts as empty and is
            // rejected with a short toast.
            content = editSuggestion.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "投诉内容不能为空!", Toast.LENGTH_SHORT).show();
            } else {

                // Only the first submit checks the network; a retry from the dialog calls the
                // submit methods directly.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showMessage(EDJApp.getInstance().getString(R.string.check_network));
                    return;
                }

                // isAppointmentOrder picks the route: if true, bookingId goes to the booking
                // endpoint; otherwise orderId goes to the order endpoint.
                if (isAppointmentOrder) {
                    // 预约单
                    submitAppointmentComplain(bookingId, content);
                } else {
                    submitOrderComplain(orderId, content);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_complain);
        setTitleText(getString(R.string.complain));
        setTitleBar("", getString(R.string.complain));
        // getExtras() must not be null, so the launching intent has to carry extras; missing keys
        // give null ids, and a missing flag gives false, which selects the order route.
        orderId = getIntent().getExtras().getString("order_id");
        bookingId = getIntent().getExtras().getString("booking_id");
        isAppointmentOrder = getIntent().getExtras().getBoolean("is_appointment_order");
        // rightButton comes from BaseActivity and serves as the submit button that onClick
        // handles.
        rightButton.setOnClickListener(this);
        setLeftButtonIcon(R.drawable.btn_title_back);
        editSuggestion = (EditText) findViewById(R.id.edt_suggestion);

    }

    @Override
    protected void onDestroy() {
        // Cancelling both pending requests stops Volley from delivering a callback to this
        // finished activity.
        if (orderRequest != null) {
            orderRequest.cancel();
        }
        if (bookingRequest != null) {
            bookingRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * content is captured as final, so a retry sends exactly the text that failed, even if the
     * field has changed since.
     */
    private void showRetryDialog(String errorMsg, final String content) {
        hideLoading();
        DialogUtils.showTwoButtonDialog(this, null, errorMsg, "取消", "重试", new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, ButtonType type) {
                dialog.dismiss();
                // Only the right (retry) button resubmits; cancel just dismisses the dialog and
                // leaves the form open.
                if (type == ButtonType.RIGHT) {
                    if (isAppointmentOrder) {
                        submitAppointmentComplain(bookingId, content);
                    } else {
                        submitOrderComplain(orderId, content);
                    }
                }
            }
        });
    }

    private void submitAppointmentComplain(final String bookingId, final String contents) {
        showLoading(getString(R.string.pleasewait_waiting));
        // Cancelling the request already in this field before replacing it means each field holds
        // at most one live submission.
        if (orderRequest != null) {
            orderRequest.cancel();
        }
        orderRequest = FeedbackApi.submitBookingComplaint(bookingId, contents, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onComplainSubmitted();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetryDialog(error.getLocalizedMessage(), contents);
            }
        });
    }

    private void submitOrderComplain(final String orderId, final String contents) {
        showLoading(getString(R.string.pleasewait_waiting));
        if (bookingRequest != null) {
            bookingRequest.cancel();
        }
        // Passes "0" as the third argument; the fee complaint screen passes "1" here.
        bookingRequest = FeedbackApi.submitOrderComplaint(orderId, contents, "0", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onComplainSubmitted();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetryDialog(error.getLocalizedMessage(), contents);
            }
        });
    }
}
