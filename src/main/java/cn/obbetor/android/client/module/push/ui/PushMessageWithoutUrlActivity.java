package cn.obbetor.android.client.module.push.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.message.model.MessageItem;
import cn.obbetor.android.client.ui.BaseActivity;

/**
 * Shows a push that carries no link (its message_info): the title in the title bar, the content
 * below it.
 */
@ViewMapping(R.layout.activity_push_message_without_url)
public class PushMessageWithoutUrlActivity extends BaseActivity {

    @ViewMapping(R.id.tv_content)
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        MessageItem item = (MessageItem) getIntent().getSerializableExtra("message_info");
        if (item != null) {
            setTitleText(item.title);
            contentView.setText(item.content);
        }
    }
}
