/*
 * Runs when a slide-out ends: it hides the panel and, when its flag is set, posts a
 * RemoveViewRunnable on the owner one millisecond later.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.view.View;

class HideViewRunnable implements Runnable {

    final DaiJiaOrderView owner;
    final SubmitOrderView submitView;
    final boolean animate;

    HideViewRunnable(DaiJiaOrderView owner, SubmitOrderView submitView, boolean animate) {
        this.owner = owner;
        this.submitView = submitView;
        this.animate = animate;
    }

    @Override
    public void run() {
        View v = (View) submitView;
        v.setVisibility(View.GONE);
        if (animate) {
            owner.postDelayed(new RemoveViewRunnable(this), 1L);
        }
    }
}
