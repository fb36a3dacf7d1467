/*
 * A text editor screen is opened for a result from an Activity or a Fragment through the two start
 * overloads, which pack title, hint, default text, singleLine and backIsOK into the intent.
 * initFromIntent shows either the single-line CanClearEditText or the multi-line EditText and
 * fills both with the default text. When backIsOK is true it hides the right button, so that
 * leaving by back or the left button returns the text. returnText always answers RESULT_OK with a
 * "text" extra. finishWithResult does so only when backIsOk, and otherwise answers
 * RESULT_CANCELED. The multi-line input strips line breaks as they appear.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.ScreenUtil;

public class EditTextActivity extends BaseActivity implements View.OnClickListener {
    private EditText multiLineInput;
    private CanClearEditText singleLineInput;
    /**
     * Chooses which of the two inputs is visible and which one the result is read from.
     */
    private boolean singleLine = false;
    /**
     * With true, leaving by back or the left button returns the text with RESULT_OK and the right
     * button is hidden. With false, those exits cancel.
     */
    private boolean backIsOk = false;

    /**
     * The text is read from singleLineInput or multiLineInput according to singleLine, the same
     * choice that returnText makes.
     */
    private void finishWithResult() {
        ScreenUtil.hideKeyboard(this);
        if (backIsOk) {
            Intent intent = new Intent();
            intent.putExtra("text", singleLine ? singleLineInput.getInputText() : multiLineInput.getText().toString());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void initViews() {
        this.multiLineInput = (EditText) findViewById(R.id.edt_input);
        this.singleLineInput = (CanClearEditText) findViewById(R.id.edt_input_single_line);
        this.singleLineInput.setPhoneInput(false);
        this.multiLineInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Removes every line break typed or pasted into the input.
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Walks backward from the last character, and i is clamped to the current length
                // after each step. For "a\nb\n", i=4 removes index 3, giving "a\nb". The nested
                // pass then removes index 1, giving "ab". The loop then continues with
                // i=min(3,2)=2 and i=1, finds no more breaks and stops at 0.
                for (int i = length; i > 0; i = Math.min(i - 1, s.length())) {
                    String lastChar = s.subSequence(i - 1, i).toString();
                    if (lastChar.equals("\n")) {
                        // replace triggers this watcher again on the edited text; that pass may
                        // remove earlier line breaks, so the loop keeps i within the new length.
                        s.replace(i - 1, i, "");
                    }
                }
            }
        });
    }

    /**
     * Returns the visible input's text with RESULT_OK whatever backIsOk is; this is the
     * right-button path.
     */
    private void returnText() {
        Intent intent = new Intent();
        intent.putExtra("text", singleLine ? singleLineInput.getInputText() : multiLineInput.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void start(Activity activity, String title, String hint, String defaultContnet,
            boolean singleLine, boolean backIsOK, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", defaultContnet);
        intent.putExtra("singleLine", singleLine);
        intent.putExtra("backIsOK", backIsOK);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * The left button follows the backIsOk rule through finishWithResult. Other views hide the
     * keyboard, and only the right button returns the text.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(leftButton)) {
            finishWithResult();
        } else {
            ScreenUtil.hideKeyboard(this);
            if (view.equals(rightButton)) {
                returnText();
            }
        }
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_text);
        setTitleBar("", "保存");
        // The right button is wired here and the left button after its icon is set. Both route to
        // onClick.
        this.rightButton.setOnClickListener(this);

        this.initViews();

        setLeftButtonIcon(R.drawable.btn_title_back);
        leftButton.setOnClickListener(this);

        this.initFromIntent(this.getIntent());
    }

    /**
     * Same extras as the Activity overload, but the result goes to the fragment's onActivityResult
     * because the fragment starts the activity.
     */
    public static void start(Fragment fragment, String title, String hint, String defaultContnet,
            boolean singleLine, boolean backIsOK, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", defaultContnet);
        intent.putExtra("singleLine", singleLine);
        intent.putExtra("backIsOK", backIsOK);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void initFromIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String hint = intent.getStringExtra("hint");
        String defaultContent = intent.getStringExtra("default");
        // When the extras are missing, single-line mode and backIsOk false are the defaults. Both
        // start overloads always set them.
        this.singleLine = intent.getBooleanExtra("singleLine", true);
        this.backIsOk = intent.getBooleanExtra("backIsOK", false);

        if (singleLine) {
            this.singleLineInput.setVisibility(View.VISIBLE);
            this.multiLineInput.setVisibility(View.GONE);
            ScreenUtil.showKeyboard(this, singleLineInput.getEditText());
        } else {
            this.singleLineInput.setVisibility(View.GONE);
            this.multiLineInput.setVisibility(View.VISIBLE);
            ScreenUtil.showKeyboard(this, multiLineInput);
        }
        this.rightButton.setVisibility(backIsOk ? View.GONE : View.VISIBLE);
        // The default text goes into both inputs, so the visible one shows it whichever mode was
        // chosen, with the cursor at the end.
        if (!TextUtils.isEmpty(defaultContent)) {
            this.multiLineInput.setText(defaultContent);
            this.multiLineInput.setSelection(multiLineInput.getText().toString().length());
            this.singleLineInput.setInputText(defaultContent);
            this.singleLineInput.getEditText().setSelection(defaultContent.length());
        }
        setTitleText(title);
        this.multiLineInput.setHint(hint);
        this.singleLineInput.setInputHint(hint);
    }
}
