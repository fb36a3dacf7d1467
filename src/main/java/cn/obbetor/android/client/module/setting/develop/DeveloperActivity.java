/*
 * Developer options screen. Its click handler sends each row to one action: sharing a log file,
 * deleting the log directory, showing a fixed commit string, opening other developer screens, or
 * saving or clearing a mock position. Four check boxes store debug flags in preferences whenever
 * they change. onCreate attaches three of those listeners before loading the saved states. A
 * stored state that differs from a box's current one therefore fires its listener, which writes
 * the same value back and, for the position box, shows the coordinate inputs. The coordinate
 * fields start from the stored mock address, or from built-in coordinates when none is stored.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.component.service.GetuiIntentService;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.logging.LogWriter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.CrashLog;
import cn.obbetor.android.client.util.ScreenUtil;
import app.art.android.eplus.util.storage.FileStore;
import app.location.LocationManager2;

import java.io.File;

@ViewMapping(R.layout.activity_developer_options)
public class DeveloperActivity extends BaseActivity implements View.OnClickListener {

    @ViewMapping(R.id.ll_position)
    private LinearLayout positionLayout;

    @ViewMapping(R.id.edt_latitude)
    private EditText latitudeInput;
    @ViewMapping(R.id.edt_longitude)
    private EditText longitudeInput;

    @ViewMapping(R.id.check_setting_position)
    private CheckBox positionCheck;

    @ViewMapping(R.id.check_config)
    private CheckBox configCheck;

    @ViewMapping(R.id.check_submit_param)
    private CheckBox submitParamCheck;

    @ViewMapping(R.id.check_strictmode)
    private CheckBox strictModeCheck;

    /**
     * Returns a fixed string that the commit row shows as a toast.
     */
    private String getGitCommitId() {
        return "a49e98b";
    }

    /**
     * Empties both coordinate fields and deletes the stored mock address; any exception is printed
     * and the screen stays open.
     */
    private void clearPosition() {

        try {
            latitudeInput.setText("");
            longitudeInput.setText("");
            AppConstants.DEBUG_ADDRESS_STORAGE.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLogcat() {

        // Deletes the whole detail log directory, which holds the files the export methods below
        // share.
        FileStore.deleteRecursively(new File(LogWriter.logDetailDir));
        ToastUtil.showMessage(getString(R.string.setting_delete_logcat_success));
    }

    /**
     * Both fields are trimmed and must be non-empty. Text that fails to parse, e.g. "39.7" with
     * "abc", throws NumberFormatException and ends in the catch, which shows the same prompt as
     * empty input.
     */
    private void saveMockPosition() {
        String latitudeStr = latitudeInput.getText().toString().trim();
        String longitudeStr = longitudeInput.getText().toString().trim();

        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr)) {
            ToastUtil.showMessage(R.string.setting_input_customer_position);
            return;
        }
        try {
            double latitude = Double.parseDouble(latitudeStr);
            double longitude = Double.parseDouble(longitudeStr);

            // The coordinate range check is left to LocationInfo.isValidCoordinate; an invalid
            // pair gets its own prompt and nothing is saved.
            if (!LocationInfo.isValidCoordinate(latitude, longitude)) {
                ToastUtil.showMessage(R.string.setting_input_available_customer_position);
                return;
            }
            // Only a valid pair reaches this point; it goes to the API service, then the home
            // screen starts and this screen finishes.
            AppConstants.API_SERVICE.updateLocation(latitude, longitude);

            ToastUtil.showMessage("保存模拟定位成功");
            EDJApp.startHomeActivity((Context) this);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(R.string.setting_input_customer_position);
        }
    }

    /**
     * Finishes this screen after starting the statistics screen, so back does not return here; the
     * server row does the same, unlike the SDK info and sync rows.
     */
    private void openApiLog() {
        AppConstants.JUMPER.openApiStatistics().startActivity(this);
        finish();
    }

    private void openServerSettings() {
        AppConstants.JUMPER.openSettingsServer().startActivity(this);
        finish();

    }

    /**
     * Each export names a file in the log detail directory after a class's simple name plus ".txt"
     * and hands the path to ScreenUtil.shareFile; the network export uses a fixed file name
     * instead.
     */
    private void exportCrashLog() {
        ScreenUtil.shareFile(this, LogWriter.logDetailDir + "/" + CrashLog.class.getSimpleName() + ".txt");
    }

    private void exportLocationLog() {
        ScreenUtil.shareFile(this, LogWriter.logDetailDir + "/" + LocationManager2.class.getSimpleName() + ".txt");
    }

    private void exportNetworkLog() {
        ScreenUtil.shareFile(this, LogWriter.logDetailDir + "/Network.txt");

    }

    private void exportPushLog() {
        ScreenUtil.shareFile(this, LogWriter.logDetailDir + "/" + GetuiIntentService.class.getSimpleName() + ".txt");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_pos:
                clearPosition();
                break;
            case R.id.btn_setting_pos:
                saveMockPosition();
                break;
            case R.id.rl_setting_network:
                exportNetworkLog();
                break;

            case R.id.rl_setting_crash:
                exportCrashLog();
                break;
            case R.id.rl_setting_location:
                exportLocationLog();
                break;
            case R.id.rl_setting_clear_log:
                clearLogcat();
                break;
            case R.id.rl_setting_git_commit_id:
                ToastUtil.showMessage(getGitCommitId());
                break;
            case R.id.rl_setting_api_log:
                openApiLog();
                break;
            case R.id.rl_setting_server:
                openServerSettings();
                break;
            case R.id.rl_setting_push:
                exportPushLog();
                break;
            case R.id.rl_sdk_info:
                AppConstants.JUMPER.openSdkInfo().startActivity(this);
                break;
            case R.id.rl_sync:
                AppConstants.JUMPER.openSyncDemo().startActivity(this);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setTitleText(getString(R.string.setting_developer_options));// 设置标题
        setTitleBar("", ""); // 设置左右两边文字
        setLeftButtonIcon(R.drawable.btn_title_back);// 设置左面icon
        findViewById(R.id.rl_setting_server).setOnClickListener(this);
        findViewById(R.id.rl_setting_push).setOnClickListener(this);
        findViewById(R.id.rl_setting_network).setOnClickListener(this);
        findViewById(R.id.rl_setting_crash).setOnClickListener(this);
        findViewById(R.id.rl_setting_location).setOnClickListener(this);
        findViewById(R.id.rl_setting_clear_log).setOnClickListener(this);
        findViewById(R.id.rl_setting_git_commit_id).setOnClickListener(this);
        findViewById(R.id.btn_setting_pos).setOnClickListener(this);
        findViewById(R.id.btn_clear_pos).setOnClickListener(this);
        findViewById(R.id.rl_setting_api_log).setOnClickListener(this);
        findViewById(R.id.rl_jike_ad).setOnClickListener(this);
        findViewById(R.id.rl_sdk_info).setOnClickListener(this);
        findViewById(R.id.rl_sync).setOnClickListener(this);

        // Registered before the stored state is applied below. Restoring a checked state therefore
        // runs it, showing the inputs and writing the flag back. An unchecked state causes no
        // change, so no callback runs and the layout keeps its initial visibility.
        positionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    positionLayout.setVisibility(View.VISIBLE);
                } else {
                    positionLayout.setVisibility(View.GONE);
                }
                // Written with commit, so the write is synchronous; the other three flags use
                // apply.
                AppConstants.DEBUG_PREFS.edit().putBoolean("key_debug_location", isChecked).commit();
            }
        });

        configCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.APP_PREFS.edit().putBoolean("check_config", isChecked).apply();
            }
        });

        submitParamCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.APP_PREFS.edit().putBoolean("check_submit_param", isChecked).apply();
            }
        });

        // Strict mode is applied before its listener is attached, so loading it writes nothing
        // back.
        boolean strictModeChecked = AppConstants.APP_PREFS.getBoolean("check_strict_mode", false);
        strictModeCheck.setChecked(strictModeChecked);
        strictModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.APP_PREFS.edit().putBoolean("check_strict_mode", isChecked).apply();
            }
        });


        // Every flag defaults to false when it was never saved.
        boolean isPositionChecked = AppConstants.DEBUG_PREFS.getBoolean("key_debug_location", false);
        positionCheck.setChecked(isPositionChecked);

        boolean isCofingChecked = AppConstants.APP_PREFS.getBoolean("check_config", false);
        configCheck.setChecked(isCofingChecked);

        boolean isCheckSubmitChecked = AppConstants.APP_PREFS.getBoolean("check_submit_param", false);
        submitParamCheck.setChecked(isCheckSubmitChecked);


        // The stored mock address fills the fields when present. Otherwise default coordinates are
        // shown; they are saved only when the save button is pressed.
        LocationInfo info = AppConstants.DEBUG_ADDRESS_STORAGE.get();
        if (info != null) {
            latitudeInput.setText(String.valueOf(info.lat));
            longitudeInput.setText(String.valueOf(info.lng));

        } else {
            latitudeInput.setText(String.valueOf(39.710369));
            longitudeInput.setText(String.valueOf(115.565237));
        }


    }

    /**
     * The back key closes with a custom exit animation; the event is then passed to onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

}
