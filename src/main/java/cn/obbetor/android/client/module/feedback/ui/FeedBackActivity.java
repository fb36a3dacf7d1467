/*
 * Lets the user write and submit a new feedback message from a title-bar button. The button's text
 * colour follows whether the input is empty, while the actual check happens on click with trimmed
 * text. A submit disables the button, shows a waiting indicator and cancels any earlier submit;
 * success clears the input and closes the screen, failure shows the error and re-enables the
 * button. After either outcome an offline-log upload service may be started.
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.FeedbackApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.component.service.EDJUploadService;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * FeedBackActivity <br>
 * <p/>
 * 提交新的意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText feedbackEdit;

	/**
	 * Holds the trimmed text of the last submit attempt.
	 */
	private String feedbackContent = "";

	private JsonRequest submitRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_feedback);
		setTitleText(getString(R.string.create_feedback)); // 设置title文字
		setTitleBar("", "提交");
		rightButton.setOnClickListener(this);
		// Initial colour before any typing; afterTextChanged then switches between two other
		// colours.
		ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.color_09a6ed_0_3);
		rightButton.setTextColor(csl);

		setLeftButtonIcon(R.drawable.btn_title_back); // 设置左键图片

		feedbackEdit = (EditText) findViewById(R.id.edt_suggestion);
		addTextWatcher();
	}

	private void addTextWatcher() {
		feedbackEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The colour test does not trim, so "  " gives the non-empty colour, yet a click
				// on it trims to "" and shows the submit_none toast.
				if (TextUtils.isEmpty(s.toString())) {
					ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_color_7F646566);
					rightButton.setTextColor(csl);
				} else {
					ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_color_FF646566);
					rightButton.setTextColor(csl);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight: {
			// Repeated quick taps are dropped before any text is read or request sent.
			if (ScreenUtil.isFastClick())
				return;

			feedbackContent = feedbackEdit.getText().toString().trim();
			if (TextUtils.isEmpty(feedbackContent)) {
				Toast.makeText(this, R.string.submit_none, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Disabled until a listener runs so a second submit cannot start; both listeners
				// re-enable it.
				rightButton.setEnabled(false);
				showWaiting();
				if (submitRequest != null) {
					submitRequest.cancel();
				}

				submitRequest = FeedbackApi.submitFeedback(feedbackContent, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						rightButton.setEnabled(true);
						ToastUtil.showMessage(getString(R.string.submit_success));
						// The input is cleared before finish(), and the upload check below still
						// runs after the screen starts closing.
						feedbackEdit.setText("");
						finish();
						if (ScreenUtil.shouldUploadOfflineLog()) {
							Intent intent = new Intent(FeedBackActivity.this, EDJUploadService.class);
							intent.setAction("cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG");
							startService(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						rightButton.setEnabled(true);
						ToastUtil.showMessage(error.getLocalizedMessage());

						// The upload check runs on failure too, so offline logs can be sent
						// whether or not the feedback itself went through.
						if (ScreenUtil.shouldUploadOfflineLog()) {
							Intent intent = new Intent(FeedBackActivity.this, EDJUploadService.class);
							intent.setAction("cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG");
							startService(intent);
						}
					}
				});
			}
			break;
		}
		}
	}

}
