// Stand-in for the map SDK's WinRound (no registry serves it): the map window's rectangle in pixels.
package com.baidu.mapapi.map;

public class WinRound {
    public int left;
    public int right;
    public int top;
    public int bottom;
}
