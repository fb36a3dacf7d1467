/*
 * Holds four integer edges (bottom, left, right and top), each reachable directly as a public
 * field or through its getter and setter.
 */
package cn.obbetor.android.client.config.model;

public class Bounds {

    /**
     * Nothing checks the edges against each other, so left may exceed right.
     */
    public int bottom;
    public int left;
    public int right;
    public int top;


    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTop(int top) {
        this.top = top;
    }

}
