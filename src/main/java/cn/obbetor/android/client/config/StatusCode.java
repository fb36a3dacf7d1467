/*
 * Holds the integer constants 1 to 4 under ordinal names; interface fields are implicitly public
 * static final.
 */
package cn.obbetor.android.client.config;

public interface StatusCode {
    public int first = 1;
    public int second = 2;
    public int third = 3;
    public int fourth = 4;
}
