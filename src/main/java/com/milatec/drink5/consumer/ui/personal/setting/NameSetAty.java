/*
 * Lets the user enter a nickname and sends it with the cached member id through Member.saveName.
 * On completion the typed nickname is stored in cached user info under "nickname" and the screen
 * closes.
 */
package com.milatec.drink5.consumer.ui.personal.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 昵称设置
 */
public class NameSetAty extends BaseAty {


    private Member member;
    @ViewInject(R.id.nameset_write)
    private EditText edt_name;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_nameset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("昵称");
    }

    @Override
    protected void initialized() {
        member = new Member();
    }

    @Override
    protected void requestData() {

    }

    @Event({R.id.nameset_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.nameset_btn://确认
                // TextUtils.isEmpty only tests for zero length, so a name of spaces passes.
                if (TextUtils.isEmpty(edt_name.getText().toString())) {
                    showToast("昵称不能为空！");
                } else {
                    showProgressDialog();
                    member.saveName(this, application.getUserInfo().get("m_id"), edt_name.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Caching the field text lets the settings screen show the new name in onResume without
        // another request.
        application.setUserInfoItem("nickname", edt_name.getText().toString());
        finish();
    }
}
