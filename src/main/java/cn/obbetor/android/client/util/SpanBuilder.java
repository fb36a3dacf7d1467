package cn.obbetor.android.client.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Colours, sizes and styles parts of a text, given by start (inclusive) and end (exclusive).
 */
public class SpanBuilder {

    private final SpannableString text;

    public SpanBuilder(CharSequence text) {
        this.text = new SpannableString(text);
    }

    public SpanBuilder setColor(int color, int start, int end) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Size in dp. */
    public SpanBuilder setTextSize(int size, int start, int end) {
        text.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Style as in {@link android.graphics.Typeface}, e.g. 1 for bold. */
    public SpanBuilder setStyle(int style, int start, int end) {
        text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString build() {
        return text;
    }
}
