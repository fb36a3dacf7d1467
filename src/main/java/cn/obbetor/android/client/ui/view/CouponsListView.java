package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.ui.CouponAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons of one type (set before load()), shown with CouponAdapter.
 */
public class CouponsListView extends ListView {

    private int type;
    private final List<CouponResponse> coupons = new ArrayList<>();
    private final CouponAdapter adapter;

    public CouponsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CouponAdapter(context, coupons);
        setAdapter(adapter);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void load() {
        CouponApi.getCouponList("", 1, 20, 1, 1, type, "", "", new Response.Listener<CouponListResponse>() {
            @Override
            public void onResponse(CouponListResponse response) {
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
