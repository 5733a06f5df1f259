/*
 * Runs a location lookup for the address form. requestData and the relocate button both go through
 * the permission check with code 100. Its success method, locate, resets the screen and starts or
 * re-requests the client. onReceiveLocation fills the views and enables confirm only for a result
 * that has a province and a city. Confirm packs the last accepted location into a RESULT_OK intent
 * and finishes, and onDestroy detaches the listener and stops the client.
 */
package com.milatec.drink5.consumer.ui.personal.address;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Picks the current location as the address's place: locates once (again on 重新定位), shows the
 * place and its province/city/district, and on confirm returns them to AddAddressAty as extras
 * address, latitude, longitude, province, city, district.
 */
public class LocaAty extends BaseAty implements BDLocationListener {
    @ViewInject(R.id.loca_name)
    private TextView tv_name;
    @ViewInject(R.id.loca_address)
    private TextView tv_address;
    @ViewInject(R.id.loca_confirm)
    private Button btn_confirm;
    /**
     * Created on the first locate and reused by every relocate, with this activity as its
     * registered listener.
     */
    private LocationClient client;
    /**
     * The last accepted fix. It is null while locating and after a rejected fix, and confirm does
     * nothing while it is null.
     */
    private BDLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("选择位置");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_loca;
    }

    @Override
    protected void initialized() {
    }

    @Event({R.id.loca_relocate, R.id.loca_confirm})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.loca_relocate:
                // Same path as requestData: without permission it asks again, and with permission
                // it calls locate directly.
                requestPermissions(100, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case R.id.loca_confirm:
                // location is null until a fix passes onReceiveLocation's checks, so nothing is
                // returned before that.
                if (location == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("address", placeName(location));
                data.putExtra("latitude", String.valueOf(location.getLatitude()));
                data.putExtra("longitude", String.valueOf(location.getLongitude()));
                data.putExtra("province", location.getProvince());
                data.putExtra("city", location.getCity());
                // The district may be missing, in which case an empty string is sent instead of
                // null.
                data.putExtra("district", location.getDistrict() == null ? "" : location.getDistrict());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestData() {
        requestPermissions(100, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @PermissionSuccess(requestCode = 100)
    public void locate() {
        location = null;
        // Confirm stays off until onReceiveLocation accepts a fix.
        btn_confirm.setEnabled(false);
        tv_name.setText("正在定位…");
        tv_address.setText("");
        if (client == null) {
            client = new LocationClient(getApplicationContext());
            client.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            // bd09ll coordinates, so the latitude and longitude returned are in that system.
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(true);
            client.setLocOption(option);
        }
        // A started client is asked for a new fix. A client stopped by onReceiveLocation is
        // started again to produce the next one.
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    @PermissionFail(requestCode = 100)
    public void locateDenied() {
        // Only the status text changes; a fix accepted earlier stays confirmable.
        tv_name.setText("没有定位权限，无法获取当前位置");
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The client is stopped after every callback, so each locate yields a single fix.
        client.stop();
        // A fix without a province or city is rejected, leaving location null and confirm
        // disabled.
        if (bdLocation == null || StringUtils.isEmpty(bdLocation.getProvince())
                || StringUtils.isEmpty(bdLocation.getCity())) {
            tv_name.setText("定位失败，请重新定位");
            return;
        }
        location = bdLocation;
        tv_name.setText(placeName(bdLocation));
        String district = bdLocation.getDistrict() == null ? "" : bdLocation.getDistrict();
        // For example, province A, city B and no district show as "A B ".
        tv_address.setText(bdLocation.getProvince() + " " + bdLocation.getCity() + " " + district);
        btn_confirm.setEnabled(true);
    }

    private static String placeName(BDLocation l) {
        // Prefers the full address string and falls back to the location description when that
        // string is empty.
        return StringUtils.isEmpty(l.getAddrStr()) ? l.getLocationDescribe() : l.getAddrStr();
    }

    @Override
    protected void onDestroy() {
        if (client != null) {
            // The listener is removed before stopping, so the client no longer refers to this
            // activity.
            client.unRegisterLocationListener(this);
            client.stop();
        }
        super.onDestroy();
    }
}
