/*
 * Gson model of invoice records read from dataList, with the count value sent beside them.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.module.invoice.InvoiceRecord;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceList {
    @SerializedName("dataList")
    public List<InvoiceRecord> invoices;

    @SerializedName("count")
    public int count;
}
