/*
 * Main tabbed screen: four tab labels held in a fixed array switch the fragment container between
 * index, order, water-station and personal fragments, and the chosen tab is recolored. A separate
 * order button asks Order for beforeSubmit data when the user is logged in, and onComplete opens
 * DownOrderAty once a reply whose URI contains "beforeSubmit" comes back. It also checks for
 * updates, starts location while the shared singleton has no city, manages a first-run overlay and
 * handles the scan-permission result for IndexFrag's request code. Pressing back asks for
 * confirmation and then closes all activities.
 */
package com.milatec.drink5.consumer.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.StringUtils;

import com.baidu.mapapi.SDKInitializer;
import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.downorder.DownOrderAty;
import com.milatec.drink5.consumer.ui.index.IndexFrag;
import com.milatec.drink5.consumer.ui.orders.OrderFrag;
import com.milatec.drink5.consumer.ui.personal.PersonFrag;
import com.milatec.drink5.consumer.ui.scan.ScanCodeActivity;
import com.milatec.drink5.consumer.ui.waterstation.WaterStationFrag;
import com.milatec.frame.config.Config;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.update.UpdateManager;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MainAty extends BaseAty {
    @ViewInject(R.id.main2_index)
    private TextView tv_index;
    @ViewInject(R.id.main2_order)
    private TextView tv_order;
    @ViewInject(R.id.main2_water)
    private TextView tv_water;
    @ViewInject(R.id.main2_person)
    private TextView tv_person;
    @ViewInject(R.id.main2_down_order)
    private TextView tv_down_order;
    /**
     * Created in initialized and used in onTabclick1 to issue the beforeSubmit request that
     * onComplete watches for.
     */
    private Order order;


    /**
     * Index into tab; 0 selects the home tab at startup.
     */
    private int tabIndex = 0;
    private MyBaiduLocation myBaiduLocation;

    /**
     * Entry order must match the tabIndex values set in onTabclick: 0 index, 1 order, 2 water, 3
     * person, because changeStateText picks the highlighted label by that position.
     */
    private TextView[] tab = new TextView[4];
    private boolean index = true;

    @ViewInject(R.id.main2_img_content)
    private ImageButton img_content;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_main;
    }


    @Override
    protected int getFragmentContainerId() {
        return R.id.main2_fragcontent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of IndexFrag being added below.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        UpdateManager.checkUpdate("http://api.water-app.example/index.php/Other/version",true);
        // tab must be filled before changeStateText is first called, since that loop dereferences
        // every slot.
        tab[0] = tv_index;
        tab[1] = tv_order;
        tab[2] = tv_water;
        tab[3] = tv_person;

        // Highlights tab 0 and shows IndexFrag so the starting screen matches tabIndex.
        tab[tabIndex].setTextColor(Color.parseColor("#2c82df"));
        tab[tabIndex].setSelected(true);
        addFragment(IndexFrag.class, null);
        requestPermissions(100, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void initialized() {
        // Location starts here only when the singleton has no city yet; requestSuccess applies the
        // same check.
        if (StringUtils.isEmpty(MyBaiduLocation.getInstance().city)) {
            myBaiduLocation = MyBaiduLocation.getInstance();
            myBaiduLocation.setMyBaiduLocation(getApplicationContext());
            myBaiduLocation.initLocation();
        }
        order = new Order();
        // If "isFirsts" is already true the overlay is hidden; otherwise the flag is stored now,
        // so the overlay is left as laid out on this launch only.
        if (PreferencesUtils.getBoolean(this,"isFirsts")) {
            img_content.setVisibility(View.GONE);
        } else {
            PreferencesUtils.putBoolean(this,"isFirsts",true);
        }
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Each tab adds its fragment and records its index, then changeStateText recolors; the default
     * case leaves tabIndex unchanged, so the current tab simply keeps its highlight.
     */
    @Event({R.id.main2_index, R.id.main2_order, R.id.main2_water, R.id.main2_person})
    private void onTabclick(View v) {
        switch (v.getId()) {
            case R.id.main2_index://首页
                addFragment(IndexFrag.class, null);
                tabIndex = 0;
                break;
            case R.id.main2_order://订单
                addFragment(OrderFrag.class, null);
                tabIndex = 1;
                break;
            case R.id.main2_water://水站
                addFragment(WaterStationFrag.class, null);
                tabIndex = 2;
                break;
            case R.id.main2_person://个人
                addFragment(PersonFrag.class, null);
                tabIndex = 3;
                break;

            default:
                break;
        }
        changeStateText(tabIndex);
    }

    @Event({R.id.main2_down_order,R.id.main2_img_content})
    private void onTabclick1(View v) {
        switch (v.getId()) {
            case R.id.main2_down_order://下单
                // Without a login it shows a toast and sends nothing; with one it shows a progress
                // dialog and requests beforeSubmit with the user's m_id and two empty strings.
                if (Config.isLogin()) {
                    showProgressDialog();
                    order.beforeSubmit(this,application.getUserInfo().get("m_id"),"","");
                } else {
                    showToast("对不起你退出了账号！");
                }
                break;
            case R.id.main2_img_content:
                // Tapping the overlay stores the flag and hides the overlay at once.
                PreferencesUtils.putBoolean(this,"isFirsts",true);
                img_content.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Matches on the request URI text, so any completed request whose URI contains
        // "beforeSubmit" opens DownOrderAty with no extras.
        if (params.getUri().contains("beforeSubmit")) {
            startActivity(DownOrderAty.class, null);
        }
    }

    /**
     * Example: with tabIndex 2, tab[2] gets the highlight color and selected state, while tabs 0,
     * 1 and 3 get the plain color and are deselected.
     */
    private void changeStateText(int tabIndex) {
        for (int i = 0; i < tab.length; i++) {
            if (i == tabIndex) {
                tab[i].setTextColor(Color.parseColor("#2c82df"));
                tab[i].setSelected(true);
            } else {
                tab[i].setTextColor(Color.parseColor("#282828"));
                tab[i].setSelected(false);
            }
        }
    }

    @PermissionSuccess(requestCode = 100)
    public void requestSuccess() {
        if (StringUtils.isEmpty(MyBaiduLocation.getInstance().city)) {
            myBaiduLocation = MyBaiduLocation.getInstance();
            myBaiduLocation.setMyBaiduLocation(getApplicationContext());
            myBaiduLocation.initLocation();
        }
    }
    @PermissionFail(requestCode = 100)
    public void  requestFailure(){
    }
    int requestCodeIntend;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        new IndexFrag();
        // For IndexFrag's request code, a first permission that comes back granted opens
        // ScanCodeActivity; a denial or an empty result does nothing.
        if (requestCode == IndexFrag.REQUEST_CODE_INTEND) {
            new IndexFrag();
            requestCodeIntend = IndexFrag.REQUEST_CODE_INTEND;
            switch (requestCode) {
                case IndexFrag.REQUEST_CODE_INTEND:
                    // an interrupted request delivers empty result arrays
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(ScanCodeActivity.class,null);
                    }
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }
    private AlertDialog mAlertDialog;

    /**
     * super.onBackPressed is not called; a confirm dialog is shown instead, and choosing confirm
     * clears hasAnimation and has AppManager kill all activities, while cancel is given a null
     * listener.
     */
    @Override
    public void onBackPressed() {

       showDialog("提示", "确定要退出吗？", "确定", "取消",
               new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       hasAnimation = false;
                       AppManager.getInstance().killAllActivity();
                   }
               }, null
       );
    }
}
