/*
 * Entry screen offering login and registration: it restyles the login button, checks for an app
 * update and requests coarse location so location tracking can begin. The two buttons are wired
 * through xUtils @Event and open LoginAty or Register1Aty, while permission results arrive at the
 * methods annotated with request code 100.
 */
package com.milatec.drink5.consumer.ui;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.StringUtils;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.login.LoginAty;
import com.milatec.drink5.consumer.ui.register.Register1Aty;
import com.milatec.frame.update.UpdateManager;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginAndRegBaseAty extends BaseAty {
    @ViewInject(R.id.main_btn_login)
    private TextView tv_login;

    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        titleColorType = 4;
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        tv_login.setTextColor(Color.parseColor("#1e52fc"));

        requestPermissions(100, Manifest.permission.ACCESS_COARSE_LOCATION);


        UpdateManager.checkUpdate("http://api.water-app.example/index.php/Other/version", true);
    }



    @Override
    protected int getLayoutResId() {
        return R.layout.aty_loginandregiste;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    /**
     * Both targets are started with null extras; any other id falls to default and does nothing.
     */
    @Event({R.id.main_btn_login, R.id.main_btn_register})
    private void onTabclick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_login://登录
                startActivity(LoginAty.class,null);
                    break;
            case R.id.main_btn_register://注册
                startActivity(Register1Aty.class,null);
                break;
            default:
                break;
        }
    }

    @PermissionSuccess(requestCode = 100)
    public void requestSuccess() {
        // Location is initialized only while the shared location singleton has no city, and it is
        // given the application context rather than this activity.
        if (StringUtils.isEmpty(MyBaiduLocation.getInstance().city)) {
            MyBaiduLocation myBaiduLocation = MyBaiduLocation.getInstance();
            myBaiduLocation.setMyBaiduLocation(getApplicationContext());
            myBaiduLocation.initLocation();
        }
    }
    /**
     * A refusal is ignored, leaving location uninitialized.
     */
    @PermissionFail(requestCode = 100)
    public void  requestFailure(){
      }

}
