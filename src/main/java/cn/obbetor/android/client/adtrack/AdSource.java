/*
 * Source tags that the Advertisement factories assign and that are compared, ignoring case, when
 * an ad's source is checked.
 */
package cn.obbetor.android.client.adtrack;

/**
 * 广告的来源
 */
public interface AdSource {
    String sourceEdj = "edj";
    String sourceWcar = "wcar";
    String sourceJike = "jike";
}
