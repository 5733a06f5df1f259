// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding one BaiduMap and the views added with
// MapViewLayoutParams; it renders no tiles and no zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to show or hide: no controls are drawn. */
    public void showZoomControls(boolean show) {
    }

    /** No rendering to resume. */
    public void onResume() {
    }

    /** No rendering to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        removeAllViews();
    }
}
