package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.ui.view.SideBar;

import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        // Both strings must be non-empty. s1 is checked first, so when both match, s1 still sorts
        // first.
        if ((s1.contains(SideBar.LETTERS.get(0)) || s1.contains("热门城市"))) {
            return -1;
        } else if(s2.contains(SideBar.LETTERS.get(0))){
            return 1;
        }
        if (s1.equals(s2)) {
            return 0;
        }
        // Only the first characters decide, so "Ab" and "Ac" compare as 0.
        return s1.charAt(0) - s2.charAt(0);
    }
}
