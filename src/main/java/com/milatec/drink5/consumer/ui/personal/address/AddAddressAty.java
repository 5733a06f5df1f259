/*
 * Form screen for adding a new address or editing a saved one; it sends the form through Member
 * calls and handles their responses in onComplete. When launched with an address_id, requestData
 * fetches that address and onComplete fills the form from it. Otherwise name and phone are
 * prefilled from values saved by an earlier submit. Province, city, district and coordinates come
 * from LocaAty through onActivityResult with request code 26, and are held in fields until submit.
 * The radio group and checkbox listeners keep selectStr and isDefault in step with the UI, and
 * both submit paths read those fields.
 */
package com.milatec.drink5.consumer.ui.personal.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.StringUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.cityselect.util.LogUtils;
import com.milatec.frame.tool.AppManager;
import com.zero.autolayout.widget.AutoRadioGroup;

import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加地址
 */

public class AddAddressAty extends BaseAty {

    @ViewInject(R.id.addaddress_name)
    public EditText edt_name;
    @ViewInject(R.id.addaddress_detail)
    public EditText edt_detail;
    @ViewInject(R.id.addaddress_number)
    public EditText edt_number;


    @ViewInject(R.id.addaddress_select_display)
    public TextView tv_pcc;
    @ViewInject(R.id.addaddress_rg)
    public AutoRadioGroup rg;
    @ViewInject(R.id.addaddress_rb1)
    public RadioButton rb_home;
    @ViewInject(R.id.addaddress_rb2)
    public RadioButton rb_company;
    @ViewInject(R.id.addaddress_rb3)
    public RadioButton rb_other;
    @ViewInject(R.id.addaddress_default)
    public CheckBox cb_default;

    /**
     * Tag sent with the address. It starts as "家庭" to match the home button that initialized
     * colours blue, and the radio listener switches it to "公司" or "其他".
     */
    private String selectStr = "家庭";

    /**
     * 1 while the default checkbox is checked, 0 otherwise; passed unchanged to both addAddress
     * and editAddress.
     */
    private int isDefault = 0;

    // 地址ID
    private String address_id = "";

    // 是否为编辑已有地址
    private boolean isEdit = false;

    // 省份
    private String myprovince = "";
    /**
     * City and district come from LocaAty or the detail response. Both submit paths refuse to send
     * while either is empty.
     */
    private String mycity = "";
    private String county = "";
    /**
     * Place name of the picked location; onActivityResult copies it into the detail field.
     */
    private String name = "";
    /**
     * Extra from MyAddressAty. When it equals "reset_address", a successful add broadcasts the new
     * address and also closes the list screen.
     */
    private String reset_address = "";
    private Member member;
    /**
     * Kept as strings from either the detail response or a location pick. The edit path refuses to
     * submit while longitude is empty.
     */
    private String latitude;
    private String longitude;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("添加地址");

        // Each branch also recolours the three buttons so only the checked one is blue while the
        // others turn gray.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                //家庭radiobutton被选中
                if (rb_home.getId() == checkedId) {

                    selectStr = "家庭";
                    rb_home.setTextColor(getResources().getColor(R.color.myblue));
                    rb_company.setTextColor(getResources().getColor(R.color.mygray));
                    rb_other.setTextColor(getResources().getColor(R.color.mygray));
                } else if (rb_company.getId() == checkedId) {//公司radiobutton被选中

                    selectStr = "公司";
                    rb_other.setTextColor(getResources().getColor(R.color.mygray));
                    rb_home.setTextColor(getResources().getColor(R.color.mygray));
                    rb_company.setTextColor(getResources().getColor(R.color.myblue));
                } else if (rb_other.getId() == checkedId) {//其他radiobutton被选中

                    selectStr = "其他";
                    rb_other.setTextColor(getResources().getColor(R.color.myblue));
                    rb_home.setTextColor(getResources().getColor(R.color.mygray));
                    rb_company.setTextColor(getResources().getColor(R.color.mygray));
                }
            }
        });

        // Maps the checkbox state straight to the 0/1 flag sent with the address.
        cb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isDefault = 1;
                } else {
                    isDefault = 0;
                }

            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_addaddress;
    }

    @Override
    protected void initialized() {
        // Created here because both requestData and the submit handler call through it.
        member = new Member();
        rb_home.setTextColor(getResources().getColor(R.color.myblue));

        // Any extras bundle skips the prefill. When only reset_address is passed, address_id is
        // null, which TextUtils.isEmpty in requestData treats like empty, so no detail request is
        // made.
        if (getIntent().getExtras() != null) {
            address_id = getIntent().getStringExtra("address_id");
            reset_address=getIntent().getStringExtra("reset_address");
        } else {
            edt_name.setText(PreferencesUtils.getString(this, "edt_name"));
            edt_number.setText(PreferencesUtils.getString(this, "edt_number"));
        }

    }

    @Override
    protected void requestData() {
        // Runs only for an edit; the form is filled later, when the addressInfo response reaches
        // onComplete.
        if (!TextUtils.isEmpty(address_id)) {
            showProgressContent();
            member.addressInfo(this, address_id);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Event({R.id.addaddress_select_display, R.id.addaddress_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.addaddress_select_display:
                // Request code 26 must match the case handled in onActivityResult.
                startActivityForResult(LocaAty.class, null, 26);
                break;
            case R.id.addaddress_btn:
                // isEdit turns true only after the detail response has filled the form. Until
                // then, submit takes the add path even when an address_id was passed.
                if (isEdit) {
                    if (TextUtils.isEmpty(edt_name.getText().toString()) ||
                            TextUtils.isEmpty(selectStr) || TextUtils
                            .isEmpty(edt_number.getText().toString()) || TextUtils.isEmpty(edt_detail.getText().toString())
                            || TextUtils.isEmpty(mycity) || TextUtils.isEmpty(county) || TextUtils.isEmpty(myprovince)) {
                        showToast("请填写完整！");
                    } else {
                        // Only the length is checked: 11 or more characters pass. For example, a
                        // 10-digit entry is rejected and nothing is sent.
                        if (edt_number.getText().toString().length()<11){
                            showToast("请输入正确电话号码");
                            return;
                        }
                        // longitude is set only by the detail response or a location pick, so an
                        // edit whose loaded address had no coordinates is stopped here until a
                        // region is picked again.
                        if (StringUtils.isEmpty(longitude)){
                            showToast("请重新修改默认省市区选项！");
                            return;
                        }
                        showProgressDialog();
                        member.editAddress(this, address_id, edt_name.getText().toString(), selectStr,
                                edt_number.getText().toString(), edt_detail.getText().toString(), mycity, county, isDefault, myprovince,
                                application.getUserInfo().get("m_id"),longitude,latitude);
                    }
                } else {
                    if (TextUtils.isEmpty(edt_name.getText().toString()) ||
                            TextUtils.isEmpty(selectStr) || TextUtils
                            .isEmpty(edt_number.getText().toString()) || TextUtils.isEmpty(edt_detail.getText().toString())
                            || TextUtils.isEmpty(mycity) || TextUtils.isEmpty(county) || TextUtils.isEmpty(myprovince)) {
                        showToast("请填写完整！");
                    } else {
                        if (edt_number.getText().toString().length()<11){
                            showToast("请输入正确电话号码");
                            return;
                        }
                        LogUtils.error(mycity+county+myprovince);
                        showProgressDialog();
                        // Removes every "市" and "省" from both names before adding, so "广东省"
                        // becomes "广东" and "广州市" becomes "广州". The edit path sends the names
                        // without this step.
                        mycity=mycity.replace("市","");
                        myprovince=myprovince.replace("市","");
                        mycity=mycity.replace("省","");
                        myprovince=myprovince.replace("省","");
                        // Argument order differs from editAddress: m_id comes first here, while
                        // editAddress takes address_id first and m_id near the end.
                        member.addAddress(this, application.getUserInfo().get("m_id"), edt_name.getText().toString(),
                                selectStr, edt_number.getText().toString(), edt_detail.getText().toString(), mycity,
                                county, isDefault, myprovince,longitude,latitude);
                    }
                }

                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {

        super.onComplete(params, result);
        // 地址详情
        if (params.getUri().contains("addressInfo")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            edt_name.setText(map.get("name"));
            edt_number.setText(map.get("mobile"));
            edt_detail.setText(map.get("address"));

            mycity = map.get("city");
            county = map.get("area");
            myprovince = map.get("province");
            // An empty province falls back to the city, so a municipality ends up with province
            // equal to city, which the display check below depends on.
            if (TextUtils.isEmpty(myprovince)) {
                myprovince = mycity;
            }

            latitude=map.get("lat");
            longitude=map.get("lon");

            // For example, city "上海" with an empty province shows "上海市 浦东新区". Otherwise it shows
            // "广东省 广州市 天河区", built from the raw province value.
            if (map.get("city").equals(myprovince)) {
                tv_pcc.setText(map.get("city") + "市 " + map.get("area"));
            } else {
                tv_pcc.setText(map.get("province") + "省 " + map.get("city") + "市 " + map.get("area"));
            }

            // The box is only ever checked here, never cleared. Checking it fires its listener,
            // which sets isDefault to 1.
            if (Integer.parseInt(map.get("is_default")) == 1) {
                cb_default.setChecked(true);
            }

            // Checking a button fires the group listener, which sets selectStr and the colours.
            // Any tag other than 公司 or 家庭 selects 其他.
            if (map.get("tag").equals("公司")) {
                rb_company.setChecked(true);
            } else if (map.get("tag").equals("家庭")) {
                rb_home.setChecked(true);
            } else {
                rb_other.setChecked(true);
            }

            isEdit = true;
            LogUtils.error(map.toString());
        }
        // 修改地址
        if (params.getUri().contains("editAddress")) {
            // The name and number saved here are what initialized prefills on a later visit
            // without extras. The other keys are written but not read in this file.
            PreferencesUtils.putString(this, "edt_name", edt_name.getText().toString());
            PreferencesUtils.putString(this, "edt_number", edt_number.getText().toString());
            PreferencesUtils.putString(this, "tv_pcc", tv_pcc.getText().toString());
            PreferencesUtils.putString(this, "edt_detail", edt_detail.getText().toString());
            PreferencesUtils.putString(this,"latitude",latitude);
            PreferencesUtils.putString(this,"longitude",longitude);
            finish();
        }
        // 添加地址
        if (params.getUri().contains("addAddress")) {
            PreferencesUtils.putString(this, "edt_name", edt_name.getText().toString());
            PreferencesUtils.putString(this, "edt_number", edt_number.getText().toString());
            // In the order flow, the new id is read from the response's "data" key and broadcast
            // with the action "com.milatec.downorderaty" together with the name, detail and
            // mobile. MyAddressAty is then closed through AppManager, so both screens go away.
            if("reset_address".equals(reset_address)){
                String address_id= JSONUtils.parseKeyAndValueToMap(result).get("data");
                Intent intent=new Intent();
                intent.setAction("com.milatec.downorderaty");
                intent.putExtra("address_id",address_id);
                intent.putExtra("name",edt_name.getText().toString());
                intent.putExtra("address",edt_detail.getText().toString());
                intent.putExtra("mobile",edt_number.getText().toString());
                sendBroadcast(intent);
                AppManager.getInstance().killActivity(MyAddressAty.class);
            }
            finish();
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 26 is handled, so a cancelled pick leaves every field
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 26:
                    if (data != null) {
                        // LocaAty can answer in two shapes: a PoiInfo parcel supplies the name and
                        // coordinates, or plain string extras do. Province, city and district are
                        // read the same way in both.
                        PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
                        if (poiInfo != null) {
                            name = poiInfo.name;
                            latitude = String.valueOf(poiInfo.location.latitude);
                            longitude = String.valueOf(poiInfo.location.longitude);

                            myprovince = data.getStringExtra("province");
                            mycity = data.getStringExtra("city");
                            county = data.getStringExtra("district");

                        } else {
                            name = data.getStringExtra("address");
                            latitude = data.getStringExtra("latitude");
                            longitude = data.getStringExtra("longitude");

                            myprovince = data.getStringExtra("province");
                            mycity = data.getStringExtra("city");
                            county = data.getStringExtra("district");
                        }

                        LogUtil.e(myprovince + mycity + county + "----------");

                        // When province equals city the region is shown once, so "北京", "北京", "朝阳区"
                        // shows "北京 朝阳区". Unlike the detail path, no 省 or 市 suffixes are added
                        // here.
                        if (myprovince.equals(mycity)) {
                            tv_pcc.setText(mycity + " " + county);
                        } else {
                            tv_pcc.setText(myprovince + " " + mycity + " " + county);
                        }

                        // The picked place name replaces any detail text already typed.
                        edt_detail.setText(name);
                    }
                    break;
            }
        }
    }
}
