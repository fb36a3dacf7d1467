// Stand-in for the map SDK's Text (no registry serves it): a text overlay holding its string, font and position.
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
    String text;
    LatLng position;
    int fontColor;
    int fontSize;
    Typeface typeface;
}
