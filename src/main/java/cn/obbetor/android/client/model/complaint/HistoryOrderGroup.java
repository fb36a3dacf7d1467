/*
 * Serializable grouping of one order's basic info with the list of complaint items recorded
 * against it; public fields, no logic.
 */
package cn.obbetor.android.client.model.complaint;

import cn.obbetor.android.client.model.beans.HistoryOrderInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 历史订单分组
 */
public class HistoryOrderGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public HistoryOrderInfo orderInfo; //订单基本信息
    public List<ComplainItem> items; //历史投诉信息
}
