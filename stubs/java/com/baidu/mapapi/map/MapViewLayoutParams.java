// Stand-in for the Baidu map SDK's MapViewLayoutParams: places a child view of MapView at a map position
// (kept, not projected: this stand-in draws no map).
package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends FrameLayout.LayoutParams {
    public enum ELayoutMode {mapMode, absoluteMode}

    public final ELayoutMode layoutMode;
    public final LatLng position;
    public final int yOffset;

    MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position, int yOffset) {
        super(width, height);
        this.layoutMode = layoutMode;
        this.position = position;
        this.yOffset = yOffset;
    }

    /**
     * Takes only a map position and a y offset, while the SDK's builder also takes a screen point,
     * an alignment and an x offset.
     */
    public static class Builder {
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private LatLng position;
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private int yOffset;

        public Builder layoutMode(ELayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder yOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public MapViewLayoutParams build() {
            if (layoutMode == ELayoutMode.mapMode && position == null) {
                throw new IllegalStateException("mapMode needs a position");
            }
            return new MapViewLayoutParams(width, height, layoutMode, position, yOffset);
        }
    }
}
