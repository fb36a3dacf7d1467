/*
 * Driver request card: bindInfo renders title, content and button text as HTML and shows a
 * plain-text tag only when one is present. Empty fields are cleared rather than keeping old text,
 * so the card can be rebound safely.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverAskInfo;

@ViewMapping(R.layout.daijia_require)
public class DaijiaRequireView extends FrameLayout {
    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    @ViewMapping(R.id.tv_tag)
    private TextView tagView;
    @ViewMapping(R.id.tv_content)
    private TextView contentView;
    @ViewMapping(R.id.tvBtn)
    private TextView buttonView;


    public DaijiaRequireView(@NonNull Context context) {
        this(context, null);
    }

    public DaijiaRequireView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void bindInfo(DriverAskInfo info) {
        // A null info leaves every text as it was.
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.title)) {
            setHtmlText(titleView, info.title);
        } else {
            titleView.setText("");
        }
        if (!TextUtils.isEmpty(info.desc)) {
            setHtmlText(contentView, info.desc);
        } else {
            contentView.setText("");
        }
        if (!TextUtils.isEmpty(info.buttonText)) {
            setHtmlText(buttonView, info.buttonText);
        } else {
            buttonView.setText("");
        }
        // Unlike the other fields, the tag is set as plain text and its view is hidden when empty.
        if (!TextUtils.isEmpty(info.tag)) {
            tagView.setVisibility(VISIBLE);
            tagView.setText(info.tag);
        } else {
            tagView.setVisibility(GONE);
            tagView.setText("");
        }
    }

    private void setHtmlText(TextView tv, String text) {
        tv.setText(Html.fromHtml(text));
    }

    /**
     * Renames font tags, e.g. "<font color=x>a</font>" becomes "<myfont color=x>a</myfont>"; empty
     * or null input gives "".
     */
    private String replaceFontTags(String html) {
        if (!TextUtils.isEmpty(html)) {
            //处理Html中的自定义标签font
            html = html.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(html)) {
                return html.replace("font>", "myfont>");
            }
        }
        return "";
    }

}
