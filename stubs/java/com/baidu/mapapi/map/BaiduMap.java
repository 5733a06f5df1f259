// Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, status (centre, zoom), markers, the location
// layer's data and the marker-click listener; it draws nothing. performMarkerClick simulates a tap on a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float DEFAULT_ZOOM = 12f;
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus = new MapStatus(null, DEFAULT_ZOOM);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    public void setMapType(int type) {
        if (type != MAP_TYPE_NORMAL && type != MAP_TYPE_SATELLITE) {
            throw new IllegalArgumentException("unknown map type " + type);
        }
        mapType = type;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.applyTo(mapStatus);
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.createOverlay();
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Removes every overlay (views added to the MapView stay). */
    public void clear() {
        markers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Shown only while the location layer is enabled, as in the SDK. */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Simulates a tap on a marker of this map: hands it to the registered OnMarkerClickListener.
     * Returns the listener's answer, or false when no listener is set or the marker is not on the map.
     */
    public boolean performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markers.contains(marker)) {
            return false;
        }
        return markerClickListener.onMarkerClick(marker);
    }
}
