/*
 * Holds a single public token string.
 */
package cn.obbetor.android.client.model.beans;

public class FlashLoginInfo {
    public String token;
}
