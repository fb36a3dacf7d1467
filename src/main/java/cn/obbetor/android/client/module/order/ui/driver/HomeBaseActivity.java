/*
 * Base activity for the home screen that supplies a layout with a left slide-out menu inside a
 * DrawerLayout, a main RelativeLayout for subclass content, and a loading dialog. onCreate sets
 * the shared layout, registers the activity with EDJApp and creates the dialog. A subclass then
 * calls setContentLayout, which looks up the drawer parts, configures the menu and adds its view.
 * The drawer listener switches MenuView between active and inactive as the drawer opens and
 * closes. onDestroy unregisters the activity and dismisses the dialog.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import app.art.android.eplus.ui.util.DisplayUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.util.LoadingDialog;

public class HomeBaseActivity extends FragmentActivity implements AppConstants {

    protected DrawerLayout drawerLayout;
    protected MenuView menuView;
    protected RelativeLayout mainLayout;
    private LoadingDialog loadingDialog;


    /**
     * Only open and close matter: the menu is activated when the drawer finishes opening and
     * deactivated when it finishes closing.
     */
    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                menuView.activate();
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                menuView.deactivate();
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    private void setupMenuLayout() {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuView
                .getLayoutParams();
        // 菜单宽度为屏幕宽度的131/173
        params.width = 131 * DisplayUtils.getScreenWidth(this) / 173;
        menuView.setLayoutParams(params);
        // 背景半透明
        drawerLayout.setScrimColor(Color.argb(204, 0, 0, 0));
        // 菜单不可侧滑拉出
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Subclasses must call this after onCreate so the looked-up views exist; the given view fills
     * the main area, and a null view only sets up the drawer.
     */
    protected View setContentLayout(View layoutView) {

        initViews();
        if (layoutView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.addView(layoutView, lp);
        }
        return layoutView;
    }


    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.show(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The no-title feature is requested above, before any content is set, because Android
        // rejects window features requested after that.
        setContentView(R.layout.activity_homebase);
        EDJApp.getInstance().addActivity(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        EDJApp.getInstance().removeActivity(this);
        // Dismissed here so the dialog does not outlive the activity's window.
        dismissLoading();
        super.onDestroy();
    }

    protected void openMenu() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(Gravity.LEFT);
    }

    protected void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        menuView = (MenuView) findViewById(R.id.layout_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawrLayout);
        setupMenuLayout();
        setupDrawerListener();
    }

    /**
     * Same effect as dismissLoading.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * False until initViews has found the drawer.
     */
    protected boolean isMenuOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * The null checks let this run before setContentLayout; after the drawer closes, the menu view
     * is told to show.
     */
    protected void closeMenu() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.LEFT);
        if (menuView != null) {
            menuView.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
