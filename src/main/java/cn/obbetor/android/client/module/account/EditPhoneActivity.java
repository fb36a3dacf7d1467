/*
 * A screen for entering a phone number is opened for a result through start, which packs title,
 * hint, default text and an optional backup flag into the intent. onCreate builds the title bar,
 * wires the right title-bar button and the import button in initViews, then initFromIntent reads
 * the extras back, fills the input and raises the keyboard. The right button checks the length and
 * returns the number under the "phone" extra with RESULT_OK. The import button asks for contact
 * access and copies a picked contact's phone into the input, and back returns RESULT_CANCELED.
 */
package cn.obbetor.android.client.module.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.ui.view.EDJButtonWithIcon;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.ScreenUtil;

import com.anthonycr.grant.PermissionsCallback;

public class EditPhoneActivity extends BaseActivity implements View.OnClickListener {

    private CanClearEditText input;
    private EDJButtonWithIcon importButton;
    /**
     * Becomes true only in initFromIntent, when the "backUpPhone" extra carries the marker string
     * that start writes.
     */
    private boolean backUpPhone = false;

    /**
     * The single permission that importContact requests before opening the contact picker.
     */
    String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS};
    /**
     * Must run after setContentLayout, because findViewById needs the inflated layout, and before
     * initFromIntent, which writes into input.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        this.input = (CanClearEditText) findViewById(R.id.edt_input);
        this.input.setPhoneInput(true);
        this.importButton = (EDJButtonWithIcon) findViewById(R.id.btn_import);
        this.rightButton.setOnClickListener(this);
        this.importButton.setOnClickListener(this);
    }

    /**
     * Only the character count is checked, so any 11-character text such as "13800000000" passes.
     * Ten or twelve characters show a long toast and keep the screen open.
     */
    private void submitPhone() {
        if (input.getInputText().toString().length() != 11) {
            ToastUtil.showLongMessage("请输入正确的手机号");
        } else {
            if (backUpPhone) {
                Intent intent = new Intent();
                intent.putExtra("phone", input.getInputText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("phone", input.getInputText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Uses request code 0. When the permission is granted the picker opens and "contact_agree" is
     * saved as true at once, before any contact is chosen. When it is denied nothing happens and
     * the input keeps its text.
     */
    public void importContact() {
        requestPermissions(contactPermissions, 0, new PermissionsCallback() {
            @Override
            public void onGranted(int requestCode) {
                ContactPicker.pickContact(EditPhoneActivity.this, (ContactInfo info) -> {
                    // The picker can report null, for example when nothing was picked, and then
                    // the current input is left as it is.
                    if (info != null) {
                        input.setInputText(info.phone);
                    }
                });
                AppConstants.APP_CONFIG_PREFS.edit().putBoolean("contact_agree", true).apply();
            }

            @Override
            public void onDenied(int requestCode, String failedPermission) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before either action, so a toast from a failed submit is not
        // covered by it.
        ScreenUtil.hideKeyboard(this);
        if (view.equals(rightButton)) {
            submitPhone();
        } else if (view.equals(importButton)) {
            importContact();
        }
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_phone);
        setTitleBar("", "保存");

        this.initViews();

        setLeftButtonIcon(R.drawable.btn_title_back);

        this.initFromIntent(this.getIntent());
    }

    /**
     * The "backUpPhone" extra is added only when isBackUpPhone is true, and its value must match
     * the string that initFromIntent compares. The result reaches the caller's onActivityResult
     * under requestCode.
     */
    public static void start(Activity activity, String title, String hint, String defaultContnet,
            boolean isBackUpPhone, int requestCode) {
        Intent intent = new Intent(activity, EditPhoneActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", defaultContnet);
        if (isBackUpPhone) {
            intent.putExtra("backUpPhone", "backUpPhone");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void initFromIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String hint = intent.getStringExtra("hint");
        String defaultContent = intent.getStringExtra("default");

        String isBackUpPhone = intent.getStringExtra("backUpPhone");
        if (isBackUpPhone != null && isBackUpPhone.equals("backUpPhone")) {
            backUpPhone = true;
        }

        setTitleText(title);
        this.input.setInputHint(hint);
        // A default such as "13800000000" is shown with the cursor placed after its last
        // character, at index 11, so typing continues at the end.
        if (!TextUtils.isEmpty(defaultContent)) {
            this.input.setInputText(defaultContent);
            this.input.getEditText().setSelection(defaultContent.length());
        }
        ScreenUtil.showKeyboard(this, input.getEditText());
    }
}
