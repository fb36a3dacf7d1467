/*
 * Second step of a slide-out: the owner stored in the HideViewRunnable resets, releases and
 * detaches the hidden panel.
 */
package cn.obbetor.android.client.module.order.ui.submit;

class RemoveViewRunnable implements Runnable {

    final HideViewRunnable hideRunnable;

    RemoveViewRunnable(HideViewRunnable hideRunnable) {

        this.hideRunnable = hideRunnable;
    }

    @Override
    public void run() {
        hideRunnable.owner.removeSubmitView(hideRunnable.submitView);
    }
}
