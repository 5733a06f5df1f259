/*
 * Changes the signed-in user's password. The user enters the old password, the new password and
 * the new password again. The entries are checked locally: all three must be present, and each
 * must be at least six characters. They are then sent with the cached member id through
 * RegisterLog.savePwd. Any completion callback is shown as success, and the screen closes.
 */
package com.milatec.drink5.consumer.ui.personal.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 */
public class ForgetPwdAty extends BaseAty {

    private RegisterLog registerLog;

    @ViewInject(R.id.forget_oldpwd)
    private EditText edt_oldpwd;
    @ViewInject(R.id.forget_pwd)
    private EditText edt_pwd;
    @ViewInject(R.id.forget_repwd)
    private EditText edt_pwd2;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_forgetpwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("修改密码");
    }

    @Override
    protected void initialized() {
        registerLog = new RegisterLog();
    }

    @Override
    protected void requestData() {

    }

    @Event({R.id.forget_next})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.forget_next:
                // The emptiness check comes first, so the length rule below only sees three
                // non-empty entries.
                if (TextUtils.isEmpty(edt_oldpwd.getText().toString()) || TextUtils.isEmpty(edt_pwd.getText().toString()) || TextUtils.isEmpty(edt_pwd2.getText().toString())) {
                    showToast("密码不能为空!");
                } else {
                    // Each entry needs at least six characters, so 12345 is rejected and 123456
                    // passes.
                    if (edt_oldpwd.getText().toString().length() < 6 || edt_pwd.getText().toString().length() < 6 || edt_pwd2.getText().toString().length() < 6) {
                        showToast("密码不能小于6位!");
                    } else {
                        showProgressDialog();
                        // Arguments go in this order: the constant 1, old password, new password,
                        // repeated password, then member id. Both new entries are passed exactly
                        // as typed.
                        registerLog.savePwd(this, 1, edt_oldpwd.getText().toString(), edt_pwd.getText().toString(), edt_pwd2.getText().toString(), application.getUserInfo().get("m_id"));
                    }
                }
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Reaching completion is treated as a successful change.
        showToast("修改成功");
        finish();
    }
}
