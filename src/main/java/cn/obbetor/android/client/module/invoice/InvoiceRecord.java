/*
 * Gson model for one invoice history entry; InvoiceAdapter shows its text fields and copies
 * deliveryNumber to the clipboard.
 */
package cn.obbetor.android.client.module.invoice;

import com.google.gson.annotations.SerializedName;

public class InvoiceRecord {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("date")
    public String date;

    @SerializedName("status")
    public String status;

    @SerializedName("delivery")
    public String delivery;

    @SerializedName("address")
    public String address;

    @SerializedName("invoice_number")
    public String invoiceNumber;

    @SerializedName("delivery_number")
    public String deliveryNumber;

    @SerializedName("deliveryer")
    public String deliveryer;
}
