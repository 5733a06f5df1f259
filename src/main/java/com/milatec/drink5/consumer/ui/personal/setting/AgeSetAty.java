/*
 * Lets the user enter an age and sends it with the cached member id through Member.saveAge. When
 * the callback completes, the typed age is stored in cached user info under "age" and the screen
 * closes. The previous screen can then read the stored value when it resumes.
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
 * 年龄设置
 */
public class AgeSetAty extends BaseAty {


    private Member member;
    @ViewInject(R.id.nameset_write)
    private EditText edt_age;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_ageset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("年龄");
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
                // Rejects only empty input; no numeric or range check is made here.
                if (TextUtils.isEmpty(edt_age.getText().toString())) {
                    showToast("输入的年龄不能为空！");
                } else {
                    showProgressDialog();
                    member.saveAge(this, application.getUserInfo().get("m_id"), edt_age.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Stores the text still in the field, not a value from the reply, on any completion
        // callback.
        application.setUserInfoItem("age", edt_age.getText().toString());
        finish();
    }
}
