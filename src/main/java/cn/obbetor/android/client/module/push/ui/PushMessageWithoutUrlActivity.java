package cn.obbetor.android.client.module.push.ui;

import cn.obbetor.android.client.ui.BaseActivity;

public class PushMessageWithoutUrlActivity extends BaseActivity {
}
