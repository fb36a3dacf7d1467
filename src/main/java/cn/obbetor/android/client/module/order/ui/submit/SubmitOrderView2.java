/*
 * Lists the operations a submit-order screen exposes to its presenter on top of MvpView: setting
 * displayed text such as tip, time, address, estimate, coupon and remark, answering queries about
 * the order kind and submit state, and controlling notices, loading, steps and reset.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.text.SpannableString;
import android.widget.LinearLayout;

import cn.obbetor.android.client.api.model.NoticeGroup;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.module.mvp.MvpView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

/**
 * 提交订单View
 *
 */

public interface SubmitOrderView2 extends MvpView {

    void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem item);

    void setTipIndex(int index);
    void setContactTitle(SpannableString spannableString);

    void showMessage(String price);

    void setTipText(String tip);
    /**
     * Receives both the display text and the estimate object, unlike setEstimateCost, which takes
     * a hint text and the cost.
     */
    void onEstimate(String text, EstimateCost cost);

    void setTimeText(String text);

    void setEstimateCost(String hintText, EstimateCost estimateCost);

    void setAddressText(String text);

    void setSelectedCount(int count);
    void setRemarkHint(String remark);

    void setCouponText(String couponText);

    /**
     * Queries the presenter can use to branch on the order kind and on whether submission is
     * currently allowed.
     */
    boolean isMultiOrder();
    boolean isSubmitEnabled();

    /**
     * The flag sets whether the button is enabled; the parameter name does not change its meaning.
     */
    void setButtonEnabled(boolean windows);

    void setPayingMode(boolean hideOption);

    /**
     * Both notice methods take the notice group together with its index.
     */
    void showRedirectNotice(NoticeGroup item, String text, int index);

    void showPopupNotice(NoticeGroup item, int index);
    void setLoading(boolean loading);

    void showError();

    void setStepIndex(int step);

    void updateAddressSelectable(LinearLayout layout);

    void reset();

    void hideKeyboard();

    void clearState();

    /**
     * Pay type code the view currently shows.
     */
    int getPayType();

    /**
     * Called when the order is sent, before the answer arrives.
     */
    void refreshPrice();

    void showUiView(UiView view);

    void onChoosePayType();

    void hideLoading();

    boolean isHomeItem();

    boolean isInstantOrder();

    boolean hasDestination();

    void showSureSubmit();
}
