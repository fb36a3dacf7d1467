/*
 * Applies the inline style attribute of one named HTML tag, as text spans, to the text written
 * between its opening and closing tags. On each matching tag, handleTag copies the element's
 * attributes into styles by reflection. The opening tag records the start offset. The closing tag
 * records the end, parses the style value with parseStyle, and sets color, size and bold spans
 * over that range.
 */
package app.art.android.eplus.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

public class StyledTagHandler implements Html.TagHandler {
    /**
     * All matches share this one start offset, so a nested tag of the same name replaces the outer
     * start.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;
    /**
     * Maps attribute name to value. Nothing in this class clears it, so a name keeps its last
     * stored value across tags until it is read again.
     */
    final HashMap<String, String> styles = new HashMap<>();
    private Context context;
    /**
     * Compared without regard to case against each tag that Html reports.
     */
    private String tagName;


    public StyledTagHandler(String tagName) {
        this.tagName = tagName;
    }

    public void applyStyleSpans(String tag, Editable output,
                                XMLReader xmlReader) {
        // The end is the output length at the closing tag, so the range covers exactly the text
        // emitted inside the element.
        selectionEnd = output.length();
        String styleValue = styles.get("style");
        if (TextUtils.isEmpty(styleValue))
            return;

        HashMap<String, String> styleList = new HashMap<>();

        Map<String, String> propertieMap = parseStyle(styleValue);

        String color = propertieMap.get("color");
        String size = propertieMap.get("font-size");
        String fontface = propertieMap.get("font-family");

        if (!TextUtils.isEmpty(color)) {
            int colorInt = Color.parseColor(color);
            // A '#' color longer than 7 characters, such as #RRGGBBAA, is treated as having alpha
            // last and is reordered to ARGB.
            if (color.startsWith("#") && color.length() > 7) {
                colorInt = convertColorAlpha(colorInt);
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the range out
            // of the span.
            output.setSpan(new ForegroundColorSpan(colorInt), selectionStart,
                    selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(size)) {
            // "14px" becomes 14, used as dp because the second argument is true. A value that is
            // not a number is skipped.
            size = size.split("px")[0].trim();
            try {
                output.setSpan(new AbsoluteSizeSpan(Math.round(Float.parseFloat(size)), true),
                        selectionStart, selectionEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                // not a number; no size span
            }
        }
        // Only this exact family name makes the range bold; other families give no span.
        if (!TextUtils.isEmpty(fontface) && fontface.equals("PingFangSC-Medium")) {
            output.setSpan(new StyleSpan(Typeface.BOLD), selectionStart, selectionEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void markSelectionStart(String tag, Editable output,
                                   XMLReader xmlReader) {
        selectionStart = output.length();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(tagName)) {
            readAttributes(xmlReader);
            if (opening) {
                markSelectionStart(tag, output, xmlReader);
            } else {
                applyStyleSpans(tag, output, xmlReader);
            }
        }
    }

    public static Map<String, String> parseStyle(final String styleValue) {
        // Entries are split on ';' and then on ':', and a later duplicate key replaces an earlier
        // one. Example: "color:#ff0000; font-size: 14px" gives color=#ff0000 and font-size=14px.
        // In "a:b:c" only b is kept as the value.
        String[] pros = styleValue.split(";");
        Map<String, String> propertieMap = new HashMap<String, String>();
        for (int i = 0; i < pros.length; i++) {
            // An entry without a ':' is skipped. Keys and values are trimmed, so "color: red"
            // stores the key "color" with the value "red".
            String[] cons = pros[i].split(":");
            if (cons.length < 2) {
                continue;
            }
            propertieMap.put(cons[0].trim(), cons[1].trim());
        }
        return propertieMap;
    }

    /**
     * Any failure, such as a missing field or an unexpected type, is swallowed and leaves styles
     * as it was.
     */
    private void readAttributes(XMLReader xmlReader) {
        try {
            // the element being parsed is held in the reader's "theNewElement" field
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] rawData = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int length = (Integer) lengthField.get(atts);

            // each attribute takes 5 entries in "data": name at +1, value at +4
            for (int i = 0; i < length; i++) {
                int index = i * 5;
                styles.put(rawData[index + 1], rawData[index + 4]);
            }
        } catch (Exception e) {
            // attributes cannot be read; ignore
        }
    }

    /**
     * Moves the lowest byte to the top and shifts the rest down. Example: #11223344 parses to
     * 0x11223344 and becomes 0x44112233, reading 44 as alpha and 11, 22, 33 as red, green and
     * blue.
     */
    private int convertColorAlpha(int color) {
        return (color & 0xFF) << 24 | color >> 8 & 0xFFFFFF;
    }
}
