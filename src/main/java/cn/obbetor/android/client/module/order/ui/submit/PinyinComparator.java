package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.ui.view.SideBar;

import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        // Both strings must be non-empty. The hot-cities header sorts first, then strings holding
        // the first letter; two such strings compare as 0.
        boolean hot1 = s1.contains("热门城市");
        boolean hot2 = s2.contains("热门城市");
        if (hot1 != hot2) {
            return hot1 ? -1 : 1;
        }
        boolean top1 = hot1 || s1.contains(SideBar.LETTERS.get(0));
        boolean top2 = hot2 || s2.contains(SideBar.LETTERS.get(0));
        if (top1 != top2) {
            return top1 ? -1 : 1;
        } else if (top1) {
            return 0;
        }
        if (s1.equals(s2)) {
            return 0;
        }
        // Only the first characters decide, so "Ab" and "Ac" compare as 0.
        return s1.charAt(0) - s2.charAt(0);
    }
}
