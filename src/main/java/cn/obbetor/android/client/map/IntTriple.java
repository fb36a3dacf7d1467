/*
 * Mutable holder for three int values, each starting at 0.
 */
package cn.obbetor.android.client.map;

public class IntTriple {

    public int first;

    public int second;

    public int third;

}
