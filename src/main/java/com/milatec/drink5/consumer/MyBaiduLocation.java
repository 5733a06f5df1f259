/*
 * Holds the device's latest Baidu location fix in one shared instance. Callers get the instance
 * with getInstance, give it a Context through setMyBaiduLocation, and then call initLocation.
 * initLocation configures a high-accuracy request in bd09ll coordinates with address details, then
 * starts the client or asks it for a fresh location. The inner listener copies each result into
 * the public fields and stops the client, so each initLocation call yields one fix. Until that fix
 * arrives, readers see the previous values, or zeros and nulls on first use.
 */
package com.milatec.drink5.consumer;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.milatec.drink5.consumer.ui.cityselect.util.LogUtils;

public class MyBaiduLocation {

    /**
     * Filled only by MyLocationListener; stays 0.0 until the first fix arrives.
     */
    public double latitude;
    public double longitude;
    public LatLng personallocation;
    public String locationDescribe;
    public String province;
    public String city;
    public String country;

    /**
     * 静态单例：
     */
    public static MyBaiduLocation myBaiduLocation = null;

    public static MyBaiduLocation getInstance() {
        if (myBaiduLocation == null) {
            myBaiduLocation = new MyBaiduLocation();
        }
        return myBaiduLocation;
    }

    /**
     * 声明LocationClient类
     */
    public LocationClient mLocationClient = null;
    /**
     * 定位监听函数
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Must run before initLocation, which dereferences mLocationClient without a null check.
     */
    public void setMyBaiduLocation(Context ctx) {
        mLocationClient = new LocationClient(ctx);
    }

    /**
     * 初始化定位
     */
    public void initLocation() {
        mLocationClient.registerLocationListener(myListener);//注册监听函数
        /**
         * 设置定位参数：定位模式、返回坐标类型、地址信息等
         */
        LocationClientOption option = new LocationClientOption();
        /**
         * 可选，设置定位模式，高精度，低功耗和仅设备，默认高精度
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        /**
         * 可选，设置返回经纬度坐标类型，默认gcj02
         * gcj02：国测局坐标，百度加密后的坐标
         * bd09ll：百度经纬度坐标
         * bd09：百度墨卡托坐标
         */
        option.setCoorType("bd09ll");  //返回经纬度坐标类型

        option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        mLocationClient.setLocOption(option);
        // The listener stops the client after each fix, so after a completed fix this call finds
        // it stopped and takes the start branch again; either branch then requests a location.
        if (!mLocationClient.isStarted()){
            mLocationClient.start();
            mLocationClient.requestLocation();
        }else {
            mLocationClient.requestLocation();
        }

    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append(location.getLatitude());
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            personallocation = new LatLng(location.getLatitude(), location
                    .getLongitude());
            sb.append(location.getLocationDescribe());
            // Takes the full address string, not the location description appended to the log
            // buffer above.
            locationDescribe = location.getAddrStr();
            province = location.getProvince();
            city = location.getCity();
            country = location.getCountry();
            // 单次定位，拿到结果后停止
            mLocationClient.stop();
            LogUtils.error("latitude: " + latitude + "   longitude:" + longitude + "\n"+ locationDescribe + "\n" + province +"\n"+city+"\n"+country);
        }
    }
    public static final int UPDATETEXT = 0;
}
