/*
 * Lets a developer pick the PHP and Java server base URLs from two radio groups. Each group is
 * backed by a list of four fixed URLs plus a fifth, editable custom entry read from debug
 * preferences. loadUrls must run before restoreSelection, which checks the button matching the URL
 * now in use; changing the selection saves nothing by itself. On back, onBackButtonClick copies
 * the edited custom text into the last slot and reads the checked positions. Only if a chosen URL
 * differs from the current one does it store both selections and both custom texts, log the user
 * out and post a global event. The export button runs a traffic analysis save on a new thread.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.VoidEventOne;
import cn.obbetor.android.client.traffic.TrafficMonitor;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.ArrayList;

@ViewMapping(R.layout.activity_server_settings)
public class SettingsServerActivity extends BaseActivity {
    @ViewMapping(R.id.et_server_url)
    private EditText urlEditText;

    @ViewMapping(R.id.et_java_server_url)
    private EditText JavaUrlEditText;

    @ViewMapping(R.id.rg_setting)
    private RadioGroup radioGroup;

    @ViewMapping(R.id.rg_java_setting)
    private RadioGroup javaUrlRadioGroup;


    private String customPhpUrl;
    private String customJavaUrl;

    private String currentPhpUrl, currentJavaUrl;
    /**
     * Radio IDs in the same order as the URL lists, so button i corresponds to list entry i.
     */
    private final int[] phpRadioIds = new int[]{R.id.radio1, R.id.radio2, R.id.radio3,
            R.id.radio4,R.id.radio5};
    private final int[] javaRadioIds = new int[]{R.id.radio21, R.id.radio22, R.id.radio23,
            R.id.radio24, R.id.radio25};
    /**
     * Four label formats, one per fixed URL; the fifth, custom entry has none, so the labelling
     * loops stop one child short.
     */
    private final int[] serverNames = new int[]{R.string.setting_test_server,
            R.string.setting_test_dev_server,R.string.setting_preonline_server,
            R.string.setting_online_server};

    private ArrayList<String> phpUrlList = new ArrayList<String>();
    private ArrayList<String> javaUrlList = new ArrayList<String>();

    private int selectedPhpIndex;
    private int selectedJavaIndex;


    /**
     * Runs the traffic analysis on a plain background thread, off the UI thread; nothing here
     * reports when it finishes.
     */
    private void bindExport() {

        ((Button) findViewById(R.id.export)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        TrafficMonitor.getInstance().saveAnalysis(SettingsServerActivity.this);
                    }
                };

                new Thread(runnable).start();

            }
        });


    }

    private void loadUrls() {


        // List order must match the radio child order: indices 0 to 3 are the fixed entries and
        // index 4 is the custom one.
        phpUrlList.add(UrlConfig.SAFE_BASE_URL);

        phpUrlList.add("https://203.0.113.1/rest/");
        phpUrlList.add("https://partner.example/customerapi/");
        phpUrlList.add(UrlConfig.DEFAULT_ALT_URL);


        // The custom URL falls back to a built-in default when it was never saved; the Java list
        // below does the same.
        if (AppConstants.DEBUG_PREFS.contains("sp_key_custom_php_host_url")) {
            customPhpUrl = AppConstants.DEBUG_PREFS.getString("sp_key_custom_php_host_url", "https://api.d2.example/rest/");
        } else {
            customPhpUrl = "https://api.d2.example/rest/";
        }

        phpUrlList.add(customPhpUrl);


        javaUrlList.add("http://203.0.113.2/");
        javaUrlList.add("http://203.0.113.3/");
        javaUrlList.add("http://orderstage.example/");
        javaUrlList.add("http://order.example/");


        if (AppConstants.DEBUG_PREFS.contains("sp_key_custom_java_host_url")) {
            customJavaUrl = AppConstants.DEBUG_PREFS.getString("sp_key_custom_java_host_url", "http://order.d2.example/");
        } else {
            customJavaUrl = "http://order.d2.example/";
        }
        javaUrlList.add(customJavaUrl);


        // Stopping at getChildCount() - 1 leaves the last child with its layout text; with five
        // children, indices 0 to 3 get serverNames[0] to serverNames[3] filled with the matching
        // URL.
        for (int i = 0; i < radioGroup.getChildCount() - 1; i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setText(String.format(getString(serverNames[i]), phpUrlList.get(i)));
        }

        for (int i = 0; i < javaUrlRadioGroup.getChildCount() - 1; i++) {
            ((RadioButton) javaUrlRadioGroup.getChildAt(i)).setText(String.format(getString(serverNames[i]), javaUrlList.get(i)));
        }


    }

    private void restoreSelection() {
        urlEditText.setText(customPhpUrl);
        // If the URL in use matches no list entry, the loop checks no button and the group starts
        // with nothing selected.
        currentPhpUrl = UrlConfig.getRestUrlAlt();
        for (int i = 0; i < phpUrlList.size(); i++) {
            if (phpUrlList.get(i).equals(currentPhpUrl)) {
                radioGroup.check(phpRadioIds[i]);
                selectedPhpIndex = radioGroup.getCheckedRadioButtonId();
                break;
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });


        JavaUrlEditText.setText(customJavaUrl);
        currentJavaUrl = UrlConfig.getOrderUrl();
        for (int i = 0; i < javaUrlList.size(); i++) {
            if (javaUrlList.get(i).equals(currentJavaUrl)) {
                javaUrlRadioGroup.check(javaRadioIds[i]);
                selectedJavaIndex = javaUrlRadioGroup.getCheckedRadioButtonId();
                break;
            }
        }
        javaUrlRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();

        setTitleText("设置环境");
        setLeftButtonIcon(R.drawable.btn_title_back);


        loadUrls();
        restoreSelection();
        bindExport();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The back key first applies the chosen servers through onBackButtonClick and then passes
        // to the default key handling.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackButtonClick();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onBackButtonClick() {

        String phpUrl = "", javaUrl = "";


        // The last slot is the custom entry and is overwritten with whatever the field holds, even
        // empty text.
        int indexOfPhpServerUrl = phpUrlList.size() - 1;
        String str = urlEditText.getText().toString();
        if (indexOfPhpServerUrl >= 0) {
            phpUrlList.set(indexOfPhpServerUrl, str);
        }

        View radioGroupView = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        // With no button checked, the view lookup finds nothing and indexOfChild returns -1, which
        // skips all saving below.
        int serverIdx = radioGroup.indexOfChild(radioGroupView);


        indexOfPhpServerUrl = javaUrlList.size() - 1;
        String javaStr = JavaUrlEditText.getText().toString();
        if (indexOfPhpServerUrl >= 0) {
            javaUrlList.set(indexOfPhpServerUrl, javaStr);
        }

        View radioGroupView2 = javaUrlRadioGroup.findViewById(javaUrlRadioGroup.getCheckedRadioButtonId());
        int javaServerIdx = javaUrlRadioGroup.indexOfChild(radioGroupView2);

        // The Java choice is read only when a PHP choice exists. An unchecked Java group leaves
        // javaUrl empty, and that empty value is still stored if the PHP URL changed.
        if (serverIdx >= 0 && serverIdx < phpUrlList.size()) {
            phpUrl = phpUrlList.get(serverIdx);

            if (javaServerIdx >= 0 && javaServerIdx < javaUrlList.size()) {
                javaUrl = javaUrlList.get(javaServerIdx);
            }
            // Example: PHP matches the current URL but Java differs, so the condition is true and
            // both are stored. If both match, nothing is written and the session stays, even when
            // a custom text was edited.
            if ((!TextUtils.isEmpty(phpUrl) && !currentPhpUrl.equals(phpUrl)) || (!TextUtils.isEmpty(javaUrl) && !currentJavaUrl.equals(javaUrl))) {

                AppConstants.DEBUG_PREFS.edit().putString("sp_key_php_host_url", phpUrl).commit();
                AppConstants.DEBUG_PREFS.edit().putString("sp_key_java_host_url", javaUrl).commit();

                AppConstants.DEBUG_PREFS.edit().putString("sp_key_custom_php_host_url", str).commit();
                AppConstants.DEBUG_PREFS.edit().putString("sp_key_custom_java_host_url", javaStr).commit();


                // 切换服务器，退出当前用户
                AccountManager.logout();
                // Posts a global event with a null payload after the logout.
                AppConstants.GLOBAL_EVENT_BUS.post(new VoidEventOne(null));
            }
        }

        // Default back handling runs in every case, after any saving above.
        super.onBackButtonClick();

    }


}
