/*
 * Supplies SafeItem rows to a VerticalBannerView: createView inflates one item_safe_ad row, and
 * bindView fills its content TextView with the item's content in the color passed to the
 * constructor. bindView also sets padding so the text sits vertically centered in a 40dp row.
 */
package cn.obbetor.android.client.module.safecenter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.safecenter.model.SafeItem;
import cn.obbetor.android.client.ui.view.BannerAdapter;
import cn.obbetor.android.client.ui.view.VerticalBannerView;

import java.util.List;

public class SafeAdAdapter extends BannerAdapter<SafeItem> {

    private Context context;
    private int textColor = 0;
    private List<SafeItem> items2;

    public SafeAdAdapter(Context context, List<SafeItem> arrayList,int color) {
        super(arrayList);
        this.context = context;
        textColor = color;
    }

    @Override
    public View createView(VerticalBannerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_safe_ad, null);
    }

    @Override
    public void bindView(View view, SafeItem item) {
        TextView textView = (TextView) view.findViewById(R.id.content);

        // 根据文字高度计算上下内边距
        Paint paint = new Paint();
        // Text is measured at 12sp, so the padding only centers correctly for text drawn at that
        // size.
        paint.setTextSize(DensityUtils.spToPx(context, 12));
        Rect contentRect = new Rect();
        String contentText = item.content == null ? "" : item.content;
        // Null content is measured as an empty string, which gives a zero-height box and the
        // largest padding: (40 - 0) / 2 - 2 = 18dp.
        paint.getTextBounds(contentText, 0, contentText.length(), contentRect);
        int height = 40;
        int textHeight = DensityUtils.pxToDp(context, contentRect.height());
        // The arithmetic uses integer dp: a 13dp text height gives (40 - 13) / 2 - 2 = 11dp top
        // and bottom, plus 10dp on the right.
        int topBottomPadding = DensityUtils.dpToPx(context, (height - textHeight) / 2 - 2);
        textView.setPadding(0, topBottomPadding, DensityUtils.dpToPx(context, 10), topBottomPadding);

        if (!TextUtils.isEmpty(item.content)) {
            textView.setTextColor(textColor);
            textView.setText(item.content);
        }
    }
}
