package cn.obbetor.android.client.config2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.config.StringHolder;
import cn.obbetor.android.client.model.net.CouponResponse;

/**
 * Holds the user's coupons for the order page: the available ones, those used by submitted
 * orders, the ones picked and left out on the coupon page.
 */
public class CouponManager {

    private static CouponManager instance;

    private final ArrayList<CouponResponse> availableCoupons = new ArrayList<>();
    private final ArrayList<CouponResponse> usedCoupons = new ArrayList<>();
    private final ArrayList<CouponResponse> pendingCoupons = new ArrayList<>();
    private ArrayList<CouponResponse> selectedCoupons = new ArrayList<>();
    private List<StringHolder> deselectedCoupons = new ArrayList<>();
    private boolean enabled = true;
    private boolean needRefresh;

    private CouponManager() {
    }

    public static synchronized CouponManager getInstance() {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    /**
     * Moves the available coupon with the given id to the used ones.
     */
    public void consumeCoupon(String couponId) {
        for (int i = 0; i < availableCoupons.size(); i++) {
            CouponResponse coupon = availableCoupons.get(i);
            if (coupon != null && TextUtils.equals(coupon.couponId, couponId)) {
                availableCoupons.remove(i);
                usedCoupons.add(coupon);
                return;
            }
        }
    }

    public ArrayList<CouponResponse> getAvailableCoupons() {
        return availableCoupons;
    }

    public ArrayList<CouponResponse> getCoupons() {
        return availableCoupons;
    }

    public ArrayList<CouponResponse> getUsedCoupons() {
        return usedCoupons;
    }

    public ArrayList<CouponResponse> getPendingCoupons() {
        return pendingCoupons;
    }

    public ArrayList<CouponResponse> getSelectedCoupons() {
        return selectedCoupons;
    }

    public void setSelectedCoupons(ArrayList<CouponResponse> coupons) {
        this.selectedCoupons = coupons;
    }

    /**
     * The coupons the user left out on the coupon page; they are reported as the order's enlog.
     */
    public void setDeselectedCoupons(List<StringHolder> coupons) {
        this.deselectedCoupons = coupons;
    }

    public List<StringHolder> getEnlogList() {
        return deselectedCoupons;
    }

    public int getCouponCount() {
        return availableCoupons.size();
    }

    /** The first available coupon, or null. */
    public CouponResponse getCouponResponse() {
        return availableCoupons.isEmpty() ? null : availableCoupons.get(0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Whether a coupon screen has changed the coupons since the home screen last loaded them. */
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * Whether an available coupon is limited to the given use channel
     * (CouponResponse.CHANNEL_*).
     */
    public boolean isAvailable(int channel) {
        String id = String.valueOf(channel);
        for (CouponResponse coupon : availableCoupons) {
            if (coupon != null && id.equals(coupon.limitChannelId)) {
                return true;
            }
        }
        return false;
    }

    /** Coupons of the channel are applied by themselves only while coupons are enabled. */
    public boolean isAutoApplyEnabled(int channel) {
        return enabled && isAvailable(channel);
    }

    public static boolean containsCoupon(List<CouponResponse> coupons, String couponId) {
        if (coupons == null) {
            return false;
        }
        for (CouponResponse coupon : coupons) {
            if (coupon != null && TextUtils.equals(coupon.couponId, couponId)) {
                return true;
            }
        }
        return false;
    }

    /** The coupons' numbers joined with the separator; "" for none. */
    public static String joinCouponNos(List<CouponResponse> coupons, String separator) {
        List<String> parts = new ArrayList<>();
        if (coupons != null) {
            for (CouponResponse coupon : coupons) {
                parts.add(coupon.couponSN);
            }
        }
        return TextUtils.join(separator, parts);
    }

    /** The coupons' ids joined with the separator; "" for none. */
    public static String joinCouponIds(List<CouponResponse> coupons, String separator) {
        List<String> parts = new ArrayList<>();
        if (coupons != null) {
            for (CouponResponse coupon : coupons) {
                parts.add(coupon.couponId);
            }
        }
        return TextUtils.join(separator, parts);
    }
}
