package com.milatec.drink5.consumer.ui.baidumapview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Courier;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.cityselect.util.LogUtils;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.listener.LocationListener;
import com.zero.autolayout.utils.AutoUtils;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class WorkerLocationAty extends BaseAty implements BaiduMap.OnMarkerClickListener {
    @ViewInject(R.id.mapview)
    private MapView mapView;
    private Message msg;
    private BaiduMap baiduMap;
    private View popup;
    private boolean flag = true;
    private Courier courier;
    private String c_id, lon = "", lat = "", head, nickname, address;
    private ImageLoader imageLoader;
    private double mLatitude, mLongitude;
    private Map<String, String> map;
    /**
     * This is a polling loop. Each location response or failure schedules a message 6000 ms
     * later, and handling it clears the map and requests again, so the worker's position
     * refreshes about every 6 s.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The case is matched on arg1. The message's what stays 0, and that is the value
            // removeMessages uses.
            switch (msg.arg1) {
                case HANDLER_POLL:
                    // clear() removes overlays only. The popup was added with addView, so it has
                    // to be hidden separately (there is none yet when every poll so far failed).
                    baiduMap.clear();// 清除所有覆盖物
                    if (popup != null) {
                        popup.setVisibility(View.GONE);
                    }
                    courier.location(WorkerLocationAty.this, c_id);
                    handler.removeMessages(msg.what);
                    break;

            }
        }
    };
    public static final int HANDLER_POLL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("送水工的位置");
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatusUpdate changeSize = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(changeSize);
        // 获取我自己的位置信息
        application.startBDLocation(new LocationListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Written from the location callback and read in setSelLocation. Both values stay
                // 0 until the first fix arrives.
                mLatitude = bdLocation.getLatitude();
                mLongitude = bdLocation.getLongitude();
                Log.e("***", mLatitude + "/" + mLongitude + "/" + bdLocation.getAddrStr());
            }
        });
    }

    @Override
    protected void initialized() {
        courier = new Courier();
        imageLoader = new ImageLoader();
        if (getIntent().getExtras() != null) {
            c_id = getIntent().getStringExtra("c_id");
            LogUtils.error(c_id + "  :c_id");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_basemapview;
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
        // msg is null until the first answer arrives. Removing pending messages stops the loop
        // from issuing requests after destroy.
        if (msg != null) {
            handler.removeMessages(msg.what);
        }
    }

    @SuppressWarnings("static-access")
    @Override
    protected void requestData() {
        showProgressContent();
        courier.location(this, c_id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Only responses whose URI contains "location" are handled, and each reschedules the
        // refresh.
        if (params.getUri().contains("location")) {
            map = JSONUtils.parseDataToMap(result);
            LogUtils.error("map.toString():  " + map.toString());
            LogUtils.error(map.get("lon") + "," + map.get("lat") + "," + map.get("head") + "," + map.get("nickname"));
            lon = map.get("lon");
            lat = map.get("lat");
            head = map.get("head");
            address = map.get("address");
            nickname = map.get("nickname");
            // Must run before setSelLocation and popView, since both parse lon and lat.
            defaultLocation(lon, lat);//网络数据有时会是Null需做处理
            LogUtils.error(lon + "," + lat);
            setSelLocation();
            popView();
            // Registered after popView so popup exists before any click is handled.
            baiduMap.setOnMarkerClickListener(this);
            mapView.invalidate();//重绘
            nextPoll();
        }
    }

    /** Schedules the next poll 6 s later, unless an answer comes after onDestroy. */
    private void nextPoll() {
        msg = new Message();
        msg.arg1 = HANDLER_POLL;
        if (!isDestroyed()) {
            handler.sendMessageDelayed(msg, 6000);
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public boolean onMarkerClick(Marker result) {
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(result.getPosition()).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
                .yOffset(AutoUtils.getPercentHeightSize(-85)).build();
        mapView.updateViewLayout(popup, layoutParams);
        if (flag) {
            popup.setVisibility(View.VISIBLE);
            displayContent();
        } else {
            popup.setVisibility(View.INVISIBLE);
            displayContent();
        }
        // Visibility alternates with each click, and the content is refilled either way.
        flag = !flag;
        return true;
    }

    private void setSelLocation() {
        double longitude = Double.parseDouble(lon);
        double latitude = Double.parseDouble(lat);
        // 空间坐标系
        LatLng location_point = new LatLng(latitude, longitude);
        // 位置点图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_worker_location);
        // 设置覆盖物
        OverlayOptions option = new MarkerOptions().position(location_point).flat(true).icon(bitmap);
        // 在地图上添加一个覆盖物
        baiduMap.addOverlay(option);
        // 更新地图
        MapStatusUpdate mapCenterPoint = MapStatusUpdateFactory.newLatLng(location_point);
        baiduMap.setMapStatus(mapCenterPoint);

        // When a fix exists, the map is recentered on the user's own position at zoom 15. This
        // overrides the worker-centered view set above and repeats on every poll.
        LatLng centerPoint = new LatLng(mLatitude, mLongitude);
        Log.e("///", mLatitude + "/" + mLongitude + "下面的");
        // Zero means the location callback has not delivered a fix yet. In that case the progress
        // dialog stays until a later poll finds one.
        if (mLatitude != 0 && mLongitude != 0) {
            removeProgressDialog();
            //设置启用定位图层
            baiduMap.setMyLocationEnabled(true);
            //定义定位数据
            MyLocationData data = new MyLocationData.Builder().latitude(mLatitude).longitude(mLongitude).accuracy(100).build();
            //设置定位数据
            baiduMap.setMyLocationData(data);
            //定义地图状态
            MapStatus mMapStatus = new MapStatus.Builder().target(centerPoint).zoom(15).build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            //改变地图状态
            baiduMap.setMapStatus(mMapStatusUpdate);
        } else {
            showProgressDialog();
        }
    }

    private void popView() {
        double longitude = Double.parseDouble(lon);
        double latitude = Double.parseDouble(lat);
        // The previous poll's popup is taken off the map before this one replaces it.
        if (popup != null) {
            mapView.removeView(popup);
        }
        popup = View.inflate(getApplicationContext(), R.layout.aty_pop, null);
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(new LatLng(latitude, longitude)).width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT).yOffset(AutoUtils.getPercentHeightSize(-85)).build();
        mapView.addView(popup, layoutParams);
        // Starts GONE, and flag is set back to true, so the first marker click shows it.
        popup.setVisibility(View.GONE);
        flag = true;
        displayContent();
    }

    /**
     * 网络数据有时会是Null需做处理
     *
     * @param lon
     * @param lat
     */
    private void defaultLocation(String lon, String lat) {
        // An empty lon or lat, or a lon of "0", replaces both: with the device's position, or the
        // default when the device has no fix yet (longitude still 0).
        if (StringUtils.isEmpty(lon) || StringUtils.isEmpty(lat)) {
            if (MyBaiduLocation.getInstance().longitude == 0) {//没有定位到取默认值
                this.lon = 117.203285 + "";
                this.lat = 39.139104 + "";
            } else {
                this.lon = MyBaiduLocation.getInstance().longitude + "";
                this.lat = MyBaiduLocation.getInstance().latitude + "";
            }
        } else if (lon.equals("0")) {
            if (MyBaiduLocation.getInstance().longitude == 0) {
                this.lon = 117.203285 + "";
                this.lat = 39.139104 + "";
            } else {
                this.lon = MyBaiduLocation.getInstance().longitude + "";
                this.lat = MyBaiduLocation.getInstance().latitude + "";
            }
        }
    }

    private void displayContent() {
        ImageView imageView = (ImageView) popup.findViewById(R.id.pop_image);
        TextView tv_name = (TextView) popup.findViewById(R.id.pop_name);
        TextView tv_location = (TextView) popup.findViewById(R.id.pop_location);
        imageLoader.disPlay(imageView, head);
        tv_name.setText(nickname);
        tv_location.setText(address);
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        // A failed poll is followed by the next one 6 s later, as a response is.
        nextPoll();
    }

    @Override
    public void onException(Throwable ex) {
        super.onException(ex);
        // A poll that could not reach the server is followed by the next one, as in onError.
        nextPoll();
    }
}
