/*
 * Serializable ViewItem list that starts as an empty ArrayList, so adding to it needs no null
 * check.
 */
package cn.obbetor.android.client.model.beans.homeViews;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 布局容器，用来存放所有布局的视图
 */
public class ViewContainer implements Serializable {

    public List<ViewItem> viewList = new ArrayList<>();
}
