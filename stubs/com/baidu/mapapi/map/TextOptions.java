// Stand-in for the map SDK's TextOptions (no registry serves it): builder for a Text overlay.
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;
    private int fontColor = 0xFF000000;
    private int fontSize = 12;
    private Typeface typeface;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (text == null || position == null) {
            throw new IllegalArgumentException("when you add a text overlay, you must provide text and position");
        }
        Text t = new Text();
        t.text = text;
        t.position = position;
        t.fontColor = fontColor;
        t.fontSize = fontSize;
        t.typeface = typeface;
        return fill(t);
    }
}
