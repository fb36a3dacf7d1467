/*
 * Shows a list of coupons under a header row made of a code field and a button. A tap on the
 * button calls bind, which sends the trimmed code and the user's phone through CouponApi. A
 * successful bind calls load again. load asks for coupons of the type set by setType and replaces
 * the contents of the list that CouponAdapter reads, then tells the adapter to redraw.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.ui.CouponAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons of one type (set before load()), shown with CouponAdapter, under a field
 * where a coupon code is bound to the account (c.coupon.bind); a refused code shows the server's
 * message.
 */
public class CouponsListView extends ListView {

    /**
     * Stays 0 until setType is called and is read only when load runs, so setType has to come
     * before load.
     */
    private int type;
    private final List<CouponResponse> coupons = new ArrayList<>();
    /**
     * Made over the coupons list itself, so load changes the list in place instead of handing over
     * a new one.
     */
    private final CouponAdapter adapter;

    public CouponsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CouponAdapter(context, coupons);
        LinearLayout header = new LinearLayout(context);
        final EditText codeEdit = new EditText(context);
        codeEdit.setHint("请输入优惠码");
        Button bindButton = new Button(context);
        bindButton.setText("兑换");
        bindButton.setOnClickListener(v -> bind(codeEdit.getText().toString().trim()));
        header.addView(codeEdit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(bindButton);
        // The header is added before setAdapter is called.
        addHeaderView(header);
        setAdapter(adapter);
    }

    private void bind(String code) {
        CouponApi.bindCoupon(code, AccountManager.getUserPhone(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Reloading after a successful bind lets the list pick up any coupon the bind
                // added.
                load();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the error's localized message as a toast.
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    public void load() {
        CouponApi.getCouponList("", 1, 20, 1, 1, type, "", "", new Response.Listener<CouponListResponse>() {
            @Override
            public void onResponse(CouponListResponse response) {
                // Clearing before the null checks means that a response with no coupon list
                // empties the list instead of keeping the old rows.
                coupons.clear();
                if (response != null && response.couponList != null) {
                    coupons.addAll(response.couponList);
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
