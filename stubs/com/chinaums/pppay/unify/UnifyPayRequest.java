// Stand-in for the ChinaUMS unified payment SDK (com.chinaums.pppay), which no registry serves:
// one payment request, its channel and the payment data.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
