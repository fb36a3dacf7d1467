/*
 * Builds an input row in code from four children laid out left to right: left icon, text field,
 * clear button and right icon. Only the text field starts visible. A watcher registered in the
 * constructor re-checks the clear button after every text change. The button shows only when setup
 * or setClearEnabled(true) has turned it on and the field holds text. Clicks on the clear button
 * and the right icon go to one EditListener. Watchers added by a screen are kept in a list so
 * release can remove them, while the constructor's own watcher stays in place.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An input line: optional left icon, the text field, a clear button shown while there is text, and
 * an optional right icon (such as the contacts button).
 */
public class CanClearEditText extends LinearLayout {

    /** Clicks on the clear button and on the right icon. */
    public interface EditListener {
        /**
         * Fired by a tap on the right icon, which is hidden until setRightIcon is called.
         */
        void onContactClick();

        /**
         * Fired after the field has already been emptied.
         */
        void onClearClick();
    }

    /**
     * The length limit setPhoneFormat applies.
     */
    private static final int PHONE_LENGTH = 11;

    private final ImageView leftIcon;
    private final EditText editText;
    public final ImageView clearButton;
    private final ImageView rightIcon;

    /**
     * Only watchers from addTextWatcher go in here; the constructor's watcher is left out, so
     * release never removes it and the clear button keeps updating.
     */
    private final List<TextWatcher> watchers = new ArrayList<>();
    /**
     * False by default, so the clear button stays hidden even when there is text, until setup or
     * setClearEnabled(true) is called.
     */
    private boolean clearEnabled;
    private EditListener listener;

    public CanClearEditText(Context context) {
        this(context, null);
    }

    public CanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftIcon = new ImageView(context);
        leftIcon.setVisibility(GONE);
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        // A width of 0 with weight 1 gives the field all the room the icons leave free.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs afterTextChanged, which hides the button before the
                // listener is told.
                editText.setText("");
                if (listener != null) {
                    listener.onClearClick();
                }
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightIcon = new ImageView(context);
        rightIcon.setVisibility(GONE);
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClick();
                }
            }
        });
        addView(rightIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Registered before any screen watcher, so it runs first on each change.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    /** Turns the clear button on: it shows whenever there is text. */
    public void setup() {
        setClearEnabled(true);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(CharSequence text) {
        editText.setText(text);
        // Moves the cursor to the end. It uses the length of the text the field now holds rather
        // than of the argument.
        editText.setSelection(editText.getText().length());
    }

    public void setInputHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setTextSize(float sp) {
        editText.setTextSize(sp);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every earlier input filter with this one limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Phone keyboard when true, plain text otherwise. */
    public void setPhoneInput(boolean phone) {
        // Replaces the whole input type, so any flags set earlier are dropped.
        editText.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
    }

    public void setNumericInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /** A mobile number: digits only, at most 11 of them. */
    public void setPhoneFormat() {
        // Sets numeric input first, then the 11-character limit, so a mobile number is digits only
        // with at most 11 of them.
        setNumericInput();
        setMaxLength(PHONE_LENGTH);
    }

    public void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
        // Refreshes right away, so turning the button on with text already in the field shows it
        // at once.
        updateClearButton();
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        // Both setLeftIcon variants make the icon visible, and nothing in this class hides it
        // again.
        leftIcon.setVisibility(VISIBLE);
    }

    public void setLeftIcon(android.graphics.drawable.Drawable icon) {
        leftIcon.setImageDrawable(icon);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    public void addTextWatcher(TextWatcher watcher) {
        watchers.add(watcher);
        // Also kept in the list, so release can remove it later.
        editText.addTextChangedListener(watcher);
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    /** Empties the text and the hint. */
    public void reset() {
        // Emptying the text also hides the clear button through the watcher; the listener and
        // watchers stay in place.
        editText.setText("");
        editText.setHint("");
    }

    /** Drops the text watchers and the listener the screen added. */
    public void release() {
        for (TextWatcher watcher : watchers) {
            editText.removeTextChangedListener(watcher);
        }
        // After clearing, a second release call removes nothing more.
        watchers.clear();
        listener = null;
    }

    private void updateClearButton() {
        // For example, with the button turned on and the text "abc" it is VISIBLE; with the button
        // turned off, or with empty text, it is GONE.
        clearButton.setVisibility(clearEnabled && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
    }
}
