/*
 * Layout that stacks a left menu, a right-aligned secondary menu and, on top, a SlidingView
 * holding the content. Scrolling the SlidingView uncovers one menu underneath. Calls must come in
 * order: setMenuWidth, then the two menu setters, then setContentView.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    private View menuView;

    private View contentView;

    private SlidingView slidingView;

    private int menuWidth;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuWidth(int width) {
        menuWidth = width;
    }

    public void setMenuView(View menu) {
        // The width is read from menuWidth at this moment, so setMenuWidth must come first.
        this.addView(menu, new RelativeLayout.LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
        menuView = menu;
    }

    public void showMenu(){
        slidingView.showLeftView();
    }
    public boolean isContentShown(){
        // Also runs showRightView, which opens or closes the right menu. The result is true unless
        // this call starts opening that menu from rest.
        return slidingView.showRightView();
    }
    
    public void setSecondaryMenuView(View secondaryMenu) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(menuWidth, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(secondaryMenu, lp);
        contentView = secondaryMenu;
    }

    public void setContentView(View content) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        slidingView = new SlidingView(getContext());
        this.addView(slidingView, lp);
        slidingView.setContent(content);
        slidingView.invalidate();
        slidingView.setLeftView(menuView);
        // The menus are handed over here, so both menu setters must already have been called.
        slidingView.setRightView(contentView);
    }

    public void toggle(){
        slidingView.toggle();
    }
}
