/*
 * Overlays a small panel that shows the URL being loaded, visible only in debuggable builds. Both
 * constructors end in initView, which inflates the layout into this view, finds the URL text and
 * chooses visibility from the app's debuggable flag.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_webview_debug)
public class WebDebugInfoView extends FrameLayout {

    private View         rootView;
    private Context      context;
    private TextView     urlText;

    public WebDebugInfoView(Context context) {
        this(context, null);
    }

    public void initView(Context context){
        this.context = context;
        // Passing this as the parent attaches the inflated layout to this view and returns this
        // view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_webview_debug, this);

        urlText = this.rootView.findViewById(R.id.tv_webview_url);

        // Shown only when the ApplicationInfo carries FLAG_DEBUGGABLE; otherwise it is GONE and
        // takes up no space.
        if ((context.getApplicationInfo() != null) && (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }

        urlText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public WebDebugInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * A null or empty URL is ignored, so the previous text stays.
     */
    public void setUrl(String urlString) {
        if(! TextUtils.isEmpty(urlString)){
            urlText.setText(urlString);
        }
    }
}
