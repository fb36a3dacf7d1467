// Stand-in for the map SDK's MapStatus (no registry serves it): the camera state (target, zoom, target screen point) and the map window.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    final float zoom;
    final Point targetScreen;
    public final WinRound winRound;

    MapStatus(LatLng target, float zoom, Point targetScreen, WinRound winRound) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
        this.winRound = winRound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;
        private Point targetScreen;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder targetScreen(Point targetScreen) {
            this.targetScreen = targetScreen;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, targetScreen, null);
        }

        /** Fills what this builder left unset from the current status (NaN / null mean "unset"). */
        MapStatus over(MapStatus current) {
            return new MapStatus(target != null ? target : current.target,
                    Float.isNaN(zoom) ? current.zoom : Projection.clampZoom(zoom),
                    targetScreen != null ? targetScreen : current.targetScreen,
                    current.winRound);
        }
    }
}
