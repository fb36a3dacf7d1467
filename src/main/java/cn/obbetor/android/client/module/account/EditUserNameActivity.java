/*
 * A screen for editing a name and a choice between two sexes is laid out through the ViewMapping
 * annotations that ViewMapUtil.map resolves in onCreate. initFromIntent loads "name" and "sex",
 * fills the field, and enables the right button only for a non-empty name. A text watcher then
 * keeps that button in step with typing. The right button validates the name and returns "name"
 * and "sex" with RESULT_OK, and back returns RESULT_CANCELED.
 */
package cn.obbetor.android.client.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.activity_edit_user_name)
public class EditUserNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewMapping(R.id.edt_input) private EditText nameInput;
    @ViewMapping(R.id.radiogroup_sex) private RadioGroup sexGroup;
    private String name;
    /**
     * A value of 1 selects the man radio. Any other value, such as 2 or 0, selects the woman
     * radio.
     */
    private int sex;

    private void checkSex() {
        if (1 == this.sex) {
            sexGroup.check(R.id.radio_sex_man);
        } else {
            sexGroup.check(R.id.radio_sex_woman);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(rightButton)) {
            this.name = nameInput.getText().toString();

            // The checks run in order: a 9-character name stops at the length toast, and shorter
            // names then go to the StringUtil check. Each failure returns early, so the screen
            // stays open with the keyboard up.
            if (this.name.length() > 8) {
                ToastUtil.showMessage(R.string.name_is_wrong_over_8);
                return;
            }

            if (!app.art.android.eplus.util.common.StringUtil.isAlnumUpTo8(name)) {
                ToastUtil.showMessage(R.string.name_is_wrong_over_char);
                return;
            }

            ScreenUtil.hideKeyboard(this);
            // The result is 1 for the man radio and 2 otherwise, so a group with nothing checked
            // also gives 2.
            if (this.sexGroup.getCheckedRadioButtonId() == R.id.radio_sex_man) {
                this.sex = 1;
            } else {
                this.sex = 2;
            }
            Intent intent = new Intent();
            intent.putExtra("name", this.name);
            intent.putExtra("sex", this.sex);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ScreenUtil.hideKeyboard(this);
        }
        // Resets the radio group from the sex field. On submit the field was just taken from the
        // group.
        checkSex();
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(ViewMapUtil.map(this));
        setTitleText("您的称谓");
        setTitleBar("", "保存");

        setLeftButtonIcon(R.drawable.btn_title_back);
        rightButton.setOnClickListener(this);

        this.nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field disables the save button. Typing into an empty field
                // re-enables it, and the enabled check skips calls that would change nothing.
                if (s.length() == 0) {
                    setRightButtonEnabled(false);
                } else {
                    if (!rightButton.isEnabled()) {
                        setRightButtonEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.initFromIntent(this.getIntent());

    }

    private void initFromIntent(Intent intent) {
        this.name = intent.getStringExtra("name");
        // When the "sex" extra is missing, the default is 1, the man radio.
        this.sex = intent.getIntExtra("sex", 1);
        if (!TextUtils.isEmpty(this.name)) {
            this.nameInput.setText(this.name);
            this.nameInput.setSelection(nameInput.getText().toString().length());
        }
        // Runs even when no name was passed, so an empty start leaves the button disabled until
        // the watcher sees text.
        setRightButtonEnabled(!TextUtils.isEmpty(name));
        ScreenUtil.showKeyboard(this, nameInput);
        checkSex();
    }
}
