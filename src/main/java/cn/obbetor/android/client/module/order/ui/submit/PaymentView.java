/*
 * Shows a payment label with a top divider line, inside a FrameLayout whose single child is the
 * root view returned by ViewMapUtil.map for this class's @ViewMapping layout. setPayment writes
 * the text to the label and also keeps it in a field, and getPayment returns that field.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_payment)
public class PaymentView extends FrameLayout {


    @ViewMapping(R.id.tv_payment)
    private TextView mPaymentView;

    @ViewMapping(R.id.pay_top_line)
    private View mTopLineView;


    /**
     * Starts as an empty string, so getPayment returns "" rather than null before the first
     * setPayment.
     */
    private String payment = "";

    public PaymentView(@NonNull Context context) {
        this(context, null);
    }

    public void setPayment(String payment) {
        mPaymentView.setText(payment);
        this.payment = payment;
    }

    public PaymentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The two mapped fields are not assigned anywhere else in this class, so the setters rely
        // on this call having run.
        addView(ViewMapUtil.map(this));
    }

    public String getPayment() {
        return payment;
    }

    public void setTopLineVisibility(int visibility) {
        mTopLineView.setVisibility(visibility);
    }
}
