/*
 * Shows and edits the user's profile: head image, nickname, sex and age. requestData sends
 * Member.info, and onComplete fills the views from the reply. Changing the radio group saves the
 * sex at once. A picked image is uploaded through saveHead, and its reply updates the picture and
 * the cached "head". Name, age and password open their own screens. onResume re-reads nickname and
 * age from cached user info, so edits made there appear on return.
 */
package com.milatec.drink5.consumer.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.shapeimageview.CircularImageView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.widget.AutoRadioGroup;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人信息设置
 */
public class PersonSettingAty extends BaseAty {

    @ViewInject(R.id.personsetting_image)
    private CircularImageView imageView;
    @ViewInject(R.id.personsetting_name)
    private TextView tv_name;
    @ViewInject(R.id.personsetting_rb1)
    private RadioButton rb_boy;
    @ViewInject(R.id.personsetting_rb2)
    private RadioButton rb_girl;
    @ViewInject(R.id.personsetting_age_display)
    private TextView tv_age;
    @ViewInject(R.id.personsetting_rg)
    private AutoRadioGroup rg;

    private ImageLoader imageLoader;
    private Member member;
    /**
     * Paths returned by the image picker; only the first is uploaded.
     */
    private ArrayList<String> list;
    /** True while onComplete checks the loaded sex, so that the listener does not save it. */
    private boolean showingSex;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_personsetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("个人信息设置");
        // Calling setChecked from code also fires this listener; showingSex keeps the check made
        // after the info response from sending saveSex.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is matched against the button ids; sex 1 is sent for the first button
                // and 2 for the second, and the chosen button's text turns blue.
                if (rb_boy.getId() == checkedId) {
                    if (!showingSex) member.saveSex(PersonSettingAty.this, application.getUserInfo().get("m_id"), 1);
                    rb_boy.setTextColor(getResources().getColor(R.color.myblue));
                    rb_girl.setTextColor(getResources().getColor(R.color.mygray));
                } else if (rb_girl.getId() == checkedId) {
                    if (!showingSex) member.saveSex(PersonSettingAty.this, application.getUserInfo().get("m_id"), 2);
                    rb_girl.setTextColor(getResources().getColor(R.color.myblue));
                    rb_boy.setTextColor(getResources().getColor(R.color.mygray));
                }
            }
        });
    }

    @Override
    protected void initialized() {
        imageLoader = new ImageLoader();
        member = new Member();
        // Highlights the first button by colour only; it is not checked here, so the listener does
        // not run.
        rb_boy.setTextColor(getResources().getColor(R.color.myblue));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so values cached by the name and age screens
        // replace what the info reply showed.
        tv_name.setText(application.getUserInfo().get("nickname"));
        tv_age.setText(application.getUserInfo().get("age"));
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The info request sends member id, login type and openid from cached user info.
        member.info(this, application.getUserInfo().get("m_id"), application.getUserInfo().get("login_type"), application.getUserInfo().get("openid"));
    }

    @Event({R.id.tv_image, R.id.setting_name, R.id.personsetting_age, R.id.personsetting_pwd})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.tv_image:
                startSelectSignImageAty(1, 1);
                break;
            case R.id.setting_name:
                startActivity(NameSetAty.class, null);
                break;
            case R.id.personsetting_age:
                startActivity(AgeSetAty.class, null);
                break;
            case R.id.personsetting_pwd:
                startActivity(ForgetPwdAty.class, null);
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        if (params.getUri().contains("info")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            imageLoader.disPlay(imageView, map.get("head"));
            tv_name.setText(map.get("nickname"));
            // Set before setChecked so the listener skips saveSex while showing the loaded value.
            showingSex = true;
            // A sex of 1 checks the first button; any other number checks the second. A missing or
            // non-numeric value makes parseInt throw NumberFormatException before showingSex is
            // cleared.
            if (Integer.parseInt(map.get("sex")) == 1) {
                rb_boy.setChecked(true);
            } else {
                rb_girl.setChecked(true);
            }
            showingSex = false;

            tv_age.setText(map.get("age"));
        }
        // The upload reply gives the stored image as "abs_url". It is shown and cached as "head"
        // so other screens see the new picture.
        if (params.getUri().contains("saveHead")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            imageLoader.disPlay(imageView, map.get("abs_url"));
            application.setUserInfoItem("head", map.get("abs_url"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a code other than RESULT_OK and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 选择单张图片的返回
                case REQUEST_SELECT_IMAGE:
                    if (data != null) {
                        list = getSelectImagePath(data);
                        // Uploads only when the picker returned at least one path, and then only
                        // the first.
                        if (!ListUtils.isEmpty(list)) {
                            showProgressDialog();
                            member.saveHead(this, application.getUserInfo().get("m_id"), list.get(0));
                        }
                    }
                    break;
            }
        }
    }
}
