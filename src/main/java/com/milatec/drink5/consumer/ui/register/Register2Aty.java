/*
 * Second registration step: checks two password fields and sends them to RegisterLog.toRegister.
 * Along with them go a code field, the account from Register1Aty and the openid, login_type and
 * nickname extras. When a request completes, onComplete forwards the account and extras to
 * LoginAty. It then asks AppManager to kill Register1Aty and finishes itself.
 */
package com.milatec.drink5.consumer.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.login.LoginAty;
import com.milatec.frame.tool.AppManager;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机注册
 */
public class Register2Aty extends BaseAty {

    private RegisterLog registerLog;
    @ViewInject(R.id.register2_pwd)
    private EditText edt_pwd;

    @ViewInject(R.id.register2_pwd2)
    private EditText edt_pwd2;

    @ViewInject(R.id.register2_code)
    private EditText edt_code;

    /**
     * These empty defaults are overwritten in onCreate by getStringExtra, which returns null when
     * an extra is absent.
     */
    private String openid="";
    private String login_type="";
    private String nickname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("注册");
        openid = getIntent().getStringExtra("openid");
        login_type = getIntent().getStringExtra("login_type");
        nickname = getIntent().getStringExtra("nickname");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_register2;
    }

    @Override
    protected void initialized() {
        registerLog = new RegisterLog();

    }

    @Override
    protected void requestData() {

    }

    @Event(R.id.register2_register)
    private void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.register2_register:
                // Both fields must be non-empty and at least 6 characters, so "12345" in either
                // gives the too-short toast; whether the two values match is not tested here.
                if (TextUtils.isEmpty(edt_pwd.getText().toString()) || TextUtils.isEmpty(edt_pwd2.getText().toString())) {
                    showToast("密码不能为空!");
                } else if (edt_pwd.getText().toString().length() < 6 || edt_pwd2.getText().toString().length() < 6) {
                    showToast("密码不能小于6位!");
                } else {
                    showProgressDialog();
                    // The account is read from the intent on each click rather than stored in a
                    // field.
                    registerLog.toRegister(Register2Aty.this, getIntent().getStringExtra("account"), edt_pwd.getText().toString(), edt_pwd2.getText().toString(), edt_code.getText().toString(),openid, login_type,nickname);
                }
                break;
        }
    }
    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // This runs for every completed request, without looking at the URI or the result.
        Bundle bundle = new Bundle();
        bundle.putString("account", getIntent().getStringExtra("account"));
        bundle.putString("openid", getIntent().getStringExtra("openid"));
        bundle.putString("login_type", getIntent().getStringExtra("login_type"));
        bundle.putString("nickname", getIntent().getStringExtra("nickname"));
        bundle.putString("zt", getIntent().getStringExtra("zt"));
        startActivity(LoginAty.class, bundle);
        // Register1Aty is removed through AppManager before this screen finishes, so neither
        // registration step stays open behind the login screen.
        AppManager.getInstance().killActivity(Register1Aty.class);
        finish();

    }

}
