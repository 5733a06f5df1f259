/*
 * Shows water stations on a Baidu map, with one popup card that follows whichever marker is
 * tapped. The intent's title extra picks the mode. With a title, a single station from the extras
 * is marked next to the user's own position and the map centres on it. Without one, requestData
 * asks Site.siteList for stations near the device, and onComplete adds one marker per station,
 * titled with its index into mapList. onMarkerClick picks the popup's content by marker title and
 * uses flag and lastMarker so that repeated taps toggle the card.
 */
package com.milatec.drink5.consumer.ui.baidumapview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class WaterLocationAty extends BaseAty implements BaiduMap.OnMarkerClickListener {
    private Site site;
    @ViewInject(R.id.mapview)
    private MapView mapView;
    private BaiduMap baiduMap;
    private View popup;
    /**
     * Decides whether the next tap shows or hides the popup. It is flipped after every tap and
     * reset to true when a different marker is tapped.
     */
    private boolean flag = true;
    /** The marker tapped last; a tap on another one starts its popup shown. */
    private Marker lastMarker;
    private String title, lon, lat, address, cover, siteName;
    private ImageLoader imageLoader;
    private LatLng[] latLngs;
    /**
     * Station coordinates in response order, so index i here, marker title i and mapList.get(i)
     * all refer to the same station.
     */
    private ArrayList<LatLng> list;
    /**
     * Parsed station list from the siteList reply. Numeric marker titles are indexes into it.
     */
    private ArrayList<Map<String, String>> mapList;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // Zoom 15 is applied before any centering.
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatusUpdate changeSize = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(changeSize);
        myLocationStateForMe();
        baiduMap.setOnMarkerClickListener(this);
        // A non-empty title means a single station came in through the intent, so its marker is
        // added after the user's marker and its centring wins.
        if (!StringUtils.isEmpty(title)) {
            myLocationStateForWaterStation();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_basemapview;
    }

    @SuppressWarnings({"unchecked", "static-access"})
    @Override
    protected void initialized() {
        mActionBar.setTitle("附近水站");
        site = new Site();
        imageLoader = new ImageLoader();
        if (getIntent().getExtras() != null) {
            title = getIntent().getStringExtra("title");
            lon = getIntent().getStringExtra("lon");
            lat = getIntent().getStringExtra("lat");
            address = getIntent().getStringExtra("address");
            cover = getIntent().getStringExtra("cover");
            siteName = getIntent().getStringExtra("site_name");
            mActionBar.setTitle(title);
        }
    }

    @Override
    protected void requestData() {
        // With no station passed in, nearby stations are fetched instead. The reply is handled in
        // onComplete or onError.
        if (StringUtils.isEmpty(title)) {
            showProgressContent();
            // The device's current longitude and latitude are sent as strings, longitude first.
            site.siteList(this, 2, "", MyBaiduLocation.getInstance().longitude + "", MyBaiduLocation.getInstance().latitude + "",
                    1, application.getUserInfo().get("m_id"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView has to be told of the activity's resume, pause and destroy, so each
        // lifecycle callback is forwarded to it.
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

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Every entry must carry numeric "lat" and "lon" strings. Double.parseDouble throws on a
        // missing or non-numeric value, and the loop stops at that station.
        mapList = JSONUtils.parseDataToMapList(result);
        list = new ArrayList<>();
        for (int i = 0; i < mapList.size(); i++) {
            // LatLng takes latitude first, so "lat" goes before "lon" even though the request sent
            // longitude first.
            LatLng latLng = new LatLng(Double.parseDouble(mapList.get(i).get("lat")), Double.parseDouble(mapList.get(i).get("lon")));
            list.add(latLng);
            setSelLocation(list.get(i), i);
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // A failed request only clears the progress indicators, leaving the map with just the
        // markers added in onCreate.
        removeProgressContent();
        removeProgressDialog();
    }

    @SuppressWarnings("static-access")
    @Override
    public boolean onMarkerClick(Marker result) {
        // The negative yOffset, scaled to the screen by AutoUtils, lifts the
        // popup above the marker point.
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(result.getPosition()).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
                .yOffset(AutoUtils.getPercentHeightSize(-85)).build();
        mapView.updateViewLayout(popup, layoutParams);
        popup.setVisibility(View.VISIBLE);
        if (result != lastMarker) {
            flag = true;
        }
        lastMarker = result;
        // "s" is the user's own marker from myLocationStateForMe. The card shows the logged-in
        // user's avatar, nickname and the location description.
        if ("s".equals(result.getTitle())) {
            if (flag) {
                popup.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) popup.findViewById(R.id.pop_image);
                TextView tv_name = (TextView) popup.findViewById(R.id.pop_name);
                TextView tv_location = (TextView) popup.findViewById(R.id.pop_location);
                imageLoader.disPlay(imageView, application.getUserInfo().get("head"));
                tv_name.setText(application.getUserInfo().get("nickname"));
                tv_location.setText(MyBaiduLocation.getInstance().locationDescribe);
            } else {
                popup.setVisibility(View.INVISIBLE);
            }
        } else if ("titleWater".equals(result.getTitle())) {
            if (flag) {
                popup.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) popup.findViewById(R.id.pop_image);
                TextView tv_name = (TextView) popup.findViewById(R.id.pop_name);
                TextView tv_location = (TextView) popup.findViewById(R.id.pop_location);
                imageLoader.disPlay(imageView, cover);
                tv_name.setText(siteName);
                tv_location.setText(address);
            } else {
                popup.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other title is the index set in setSelLocation, for example "1", which becomes
            // mapList.get(1). Content is refreshed even when the tap hides the card.
            if (flag) {
                popup.setVisibility(View.VISIBLE);
                displayContent(mapList.get(Integer.parseInt(result.getTitle())));
            } else {
                popup.setVisibility(View.INVISIBLE);
                displayContent(mapList.get(Integer.parseInt(result.getTitle())));
            }
        }
        // Visibility alternates with repeated clicks on one marker. Clicking a different marker
        // set flag back to true above, so the popup shows there.
        flag = !flag;
        return true;
    }

    @SuppressWarnings("static-access")
    private void popView(LatLng location, int i) {
        // A new card is inflated on every call and added to the map hidden at the station's
        // position.
        popup = View.inflate(getApplicationContext(), R.layout.aty_pop, null);
        imageView = (ImageView) popup.findViewById(R.id.pop_image);
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(location).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
                .yOffset(AutoUtils.getPercentHeightSize(-85)).build();
        mapView.addView(popup, layoutParams);
        popup.setVisibility(View.INVISIBLE);
        // Fills the card with station i, so after the loop the card holds the last station's
        // details until a tap refreshes it.
        displayContent(mapList.get(i));
    }

    private void setSelLocation(LatLng latLng, int i) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_waterstation);
        // The index is stored as the marker title so onMarkerClick can find the station's data
        // again by parsing it.
        OverlayOptions option = new MarkerOptions().title(i + "").position(latLng).flat(true).icon(bitmap);
        baiduMap.addOverlay(option);
        // Each call inflates a fresh popup and reassigns popup. After the loop, only the last
        // station's popup is the one moved and toggled on click.
        popView(list.get(i), i);
    }

    private void displayContent(Map<String, String> station) {
        ImageView imageView = (ImageView) popup.findViewById(R.id.pop_image);
        TextView tv_name = (TextView) popup.findViewById(R.id.pop_name);
        TextView tv_location = (TextView) popup.findViewById(R.id.pop_location);
        imageLoader.disPlay(imageView, station.get("cover"));
        tv_name.setText(station.get("site_name"));
        tv_location.setText(station.get("address"));
    }

    @SuppressWarnings("static-access")
    private void myLocationStateForMe() {
        //位置点弹出窗口
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_mine);
        // Uses the device position held by MyBaiduLocation, latitude first.
        LatLng location_point = new LatLng(MyBaiduLocation.getInstance().latitude, MyBaiduLocation.getInstance().longitude);// 空间坐标系
        OverlayOptions option = new MarkerOptions().title("s").position(location_point).flat(true).icon(bitmap);
        baiduMap.addOverlay(option);
        // 更新地图
        MapStatusUpdate mapCenterPoint = MapStatusUpdateFactory.newLatLng(location_point);
        baiduMap.setMapStatus(mapCenterPoint);
        // The card is only created here while no station list has been loaded. Otherwise
        // setSelLocation has already created one.
        if (ListUtils.isEmpty(list)) {
            popup = View.inflate(getApplicationContext(), R.layout.aty_pop, null);
            imageView = (ImageView) popup.findViewById(R.id.pop_image);
            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(location_point).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
                    .yOffset(AutoUtils.getPercentHeightSize(-85)).build();
            mapView.addView(popup, layoutParams);
            popup.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("static-access")
    private void myLocationStateForWaterStation() {
        //位置点弹出窗口
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_waterstation);
        // Reached only when the title is non-empty. The lat and lon extras must then be numeric
        // strings, or parseDouble throws.
        LatLng location_point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));// 空间坐标系
        OverlayOptions option = new MarkerOptions().title("titleWater").position(location_point).flat(true).icon(bitmap);
        baiduMap.addOverlay(option);
        // 更新地图
        MapStatusUpdate mapCenterPoint = MapStatusUpdateFactory.newLatLng(location_point);
        // Runs after myLocationStateForMe has centred on the user, so the map ends up centred on
        // this station.
        baiduMap.setMapStatus(mapCenterPoint);
        // When this runs after myLocationStateForMe, a second card is inflated here, and popup now
        // refers to this one, placed at the station.
        if (ListUtils.isEmpty(list)) {
            popup = View.inflate(getApplicationContext(), R.layout.aty_pop, null);
            imageView = (ImageView) popup.findViewById(R.id.pop_image);
            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(location_point).width(MapViewLayoutParams.WRAP_CONTENT).height(MapViewLayoutParams.WRAP_CONTENT)
                    .yOffset(AutoUtils.getPercentHeightSize(-85)).build();
            mapView.addView(popup, layoutParams);
            popup.setVisibility(View.INVISIBLE);
        }
    }
}
