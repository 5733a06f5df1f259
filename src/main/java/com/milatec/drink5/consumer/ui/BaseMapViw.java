/*
 * Abstract base activity that hosts a MapView, initializes the map SDK before the base class's
 * creation steps, and starts location only after the fine-location permission comes back granted.
 * onResume, onPause and onDestroy are forwarded to the MapView so the map follows the activity
 * lifecycle. Subclasses inherit mapView, baiduMap and myBaiduLocation.
 */
package com.milatec.drink5.consumer.ui;

import android.Manifest;
import android.os.Bundle;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;

import org.xutils.view.annotation.ViewInject;

public abstract class BaseMapViw extends BaseAty {
    /**
     * Injected from the layout by xUtils and read in onCreate only after super.onCreate has
     * returned.
     */
    @ViewInject(R.id.mapview)
    public MapView mapView;
    public BaiduMap baiduMap;
    /**
     * Assigned only in requestSuccess, so it stays null when the permission is refused.
     */
    public MyBaiduLocation myBaiduLocation;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_basemapview;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the SDK is initialized before any of the base class's
        // creation steps run.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);

        // Request code 100 links this request to the annotated requestSuccess and requestFailure
        // handlers below.
        requestPermissions(100, Manifest.permission.ACCESS_FINE_LOCATION);

        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Opens the map at zoom level 15.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @PermissionSuccess(requestCode = 100)
    public void requestSuccess() {
        myBaiduLocation = MyBaiduLocation.getInstance();
        myBaiduLocation.initLocation();
    }
    /**
     * A refusal does nothing, so location is never started and myBaiduLocation remains null.
     */
    @PermissionFail(requestCode = 100)
    public void  requestFailure(){
    }
}
