/*
 * Location button for the home screen, inflated from view_home_location. A click calls
 * OnLocateListener.onLocate only when fine location access is available. On Android versions below
 * 6.0 no runtime check is done. On newer versions, a missing grant opens a two-button dialog on
 * the app's top activity, and its right button opens this app's system settings page. This class
 * never asks for the permission itself; the user has to grant it in settings and tap the button
 * again.
 */
package cn.obbetor.android.client.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

import app.config.DriverMessages;

/**
 * 首页定位按钮
 */
public class EDJLocationView extends FrameLayout implements View.OnClickListener {
    /**
     * These child views are found once in initView and are public. Nothing in this class changes
     * them after that.
     */
    public View relocationView;
    public ImageView relocationIcon;
    public ProgressBar relocationProgress;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

    private OnLocateListener locateListener;
    public static boolean locationEnabled;

    public EDJLocationView(@NonNull Context context) {
        this(context, null);
    }

    public EDJLocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        // inflate with this as the root attaches the layout to this view and returns it. The click
        // listener set below therefore covers the whole button, not one child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_home_location, this);
        relocationView = view.findViewById(R.id.fl_relocation);

        relocationIcon = (ImageView) view.findViewById(R.id.img_relocation);
        relocationProgress = (ProgressBar) view.findViewById(R.id.pb_relocation);
        view.setOnClickListener(this);
    }

    public void setLocateListener(OnLocateListener listener) {
        this.locateListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Before API 23, location permission is granted at install time, so the listener is called
        // straight away. Without a listener a click does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locateListener != null) {
                locateListener.onLocate();
            }
        } else {
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                if(locateListener!= null){
                    locateListener.onLocate();
                }
            } else {
                // When the permission is missing the listener is not called. The user only gets
                // the dialog.
                showPermissionDialog(hasPermission);
            }
        }
    }

    /**
     * 打开app的详情设置
     */
    public void openAppSettings(Activity activity) {
        // Opens the system details screen for this app's package, where the user can grant
        // location access by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private void showPermissionDialog(boolean hasStoragePermission) {
        // The dialog is shown on EDJApp's current top activity, not on this view's context. It has
        // a location permission title, a tip from DriverMessages, and cancel and settings buttons.
        DialogUtils.showLeftAlignedDialog(
                EDJApp.getInstance().getTopActivity(), "位置权限", DriverMessages.getLocationPermissionTip(),
                2, "取消", "设置", null, new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                        // The dialog is dismissed for either button before the choice is acted on.
                        dialog.dismiss();

                        if (type == ButtonDialog.ButtonType.RIGHT) {
                            Activity activity = EDJApp.getInstance().getTopActivity();
                            // The top activity is read again at click time. If it is null by then,
                            // the click ends quietly without opening settings.
                            if (activity == null) {
                                return;
                            }
                            openAppSettings(activity);
                        }
                    }
                });
    }


    /**
     * Called when the user taps the button and location access is available.
     */
    public interface OnLocateListener {
        void onLocate();
    }
}
