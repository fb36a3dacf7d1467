/*
 * Maps each ad click position to a fixed lowercase string code, read through getCode, and turns
 * such a code back into its constant through fromCode. The two directions are kept in step only by
 * hand: a constant added to the list must also get a branch in fromCode, or lookups of its code
 * will return null.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 支持统计点击广告的位置
 */
public enum AdPosition {
    Launcher("launcher"),
    HomePics("home_pics"),
    Webpage("webpage"),
    MenuBanner("menu_banner"),
    EBanner("e_banner"),
    PushMessage("push_message"),
    HomeAd("home_ad"),
    HomeDiscovery("home_discovery"),
    OrderAd("order_ad"),
    OrderBottomAd("order_bottom_ad"),
    AppBtn("app_btn"),
    HomeBottomMenu("home_bottom_menu"),
    HomeBottomMore("home_bottom_more"),
    MenuList("menu_list"),
    MenuExtension("menu_extension"),
    MenuWordAd("menu_word_ad"),
    IncService("increment_service");
    
    private String code;
    
    private AdPosition(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Tests the constants one by one with an exact, case sensitive match, and each code is
     * distinct, so branch order does not change the result. Because equals is called on the
     * constant's code, a null argument fails every test and yields null, as does any unknown code.
     * For example, "home_ad" gives HomeAd but "Home_Ad" gives null.
     */
    public static AdPosition fromCode(String code) {
        if (Launcher.code.equals(code)) {
            return Launcher;
        } else if (HomePics.code.equals(code)) {
            return HomePics;
        } else if (Webpage.code.equals(code)) {
            return Webpage;
        } else if (MenuBanner.code.equals(code)) {
            return MenuBanner;
        } else if (EBanner.code.equals(code)) {
            return EBanner;
        } else if (PushMessage.code.equals(code)) {
            return PushMessage;
        } else if (HomeAd.code.equals(code)) {
            return HomeAd;
        } else if (HomeDiscovery.code.equals(code)) {
            return HomeDiscovery;
        } else if (OrderAd.code.equals(code)) {
            return OrderAd;
        } else if (OrderBottomAd.code.equals(code)) {
            return OrderBottomAd;
        } else if (AppBtn.code.equals(code)) {
            return AppBtn;
        } else if (HomeBottomMenu.code.equals(code)) {
            return HomeBottomMenu;
        } else if (HomeBottomMore.code.equals(code)) {
            return HomeBottomMore;
        } else if (MenuList.code.equals(code)) {
            return MenuList;
        } else if (MenuExtension.code.equals(code)) {
            return MenuExtension;
        } else if (MenuWordAd.code.equals(code)) {
            return MenuWordAd;
        } else if (IncService.code.equals(code)) {
            return IncService;
        }
        return null;
    }
}
