/*
 * Collects a phone number and verification code as the first registration step, then hands the
 * number and the incoming intent extras on to Register2Aty. The code button validates the number
 * and asks RegisterLog to send a code. The next button also requires a code and asks RegisterLog
 * to check it. Both requests report back through onComplete, which tells them apart by URI.
 */
package com.milatec.drink5.consumer.ui.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.config.AppCountdown;
import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机注册
 */
public class Register1Aty extends BaseAty {

    private RegisterLog registerLog;

    /**
     * Shared singleton countdown, bound to tv_code in initialized and reset once a check succeeds.
     */
    private AppCountdown countdown;

    @ViewInject(R.id.register_phonenumber)
    private EditText edt_number;

    @ViewInject(R.id.register_edt_code)
    private EditText edt_code;

    @ViewInject(R.id.register_code)
    private TextView tv_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("注册");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_register1;
    }

    @Override
    protected void initialized() {
        registerLog = new RegisterLog();
        countdown = AppCountdown.getInstance();
        // The countdown is bound to tv_code here, before onComplete can call start on it.
        countdown.play(tv_code);

    }

    @Override
    protected void requestData() {

    }

    @Event({R.id.register_code, R.id.register1_next})
    private void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.register_code:
                // A number shorter than 11 characters, such as ten digits, gets the
                // incorrect-number toast; 11 or more characters pass and the send request goes
                // out.
                if (TextUtils.concat(edt_number.getText().toString()).equals("") || TextUtils.concat(edt_number.getText().toString()).length() == 0) {
                    showToast("手机号不能为空！");
                } else if (TextUtils.concat(edt_number.getText().toString()).length() < 11) {
                    showToast("手机号不正确！");
                } else {
                    showProgressDialog();
                    // Mode 3 is used when the "state" extra equals "dsf", otherwise mode 1; the
                    // next button makes the same choice for checkVerify.
                    if (TextUtils.equals("dsf", getIntent().getStringExtra("state"))) {
                        registerLog.sendVerify(3, edt_number.getText().toString(), Register1Aty.this);
                    } else {
                        registerLog.sendVerify(1, edt_number.getText().toString(), Register1Aty.this);
                    }
                }
                break;

            case R.id.register1_next:
                if (TextUtils.concat(edt_number.getText().toString()).equals("") || TextUtils.concat(edt_number.getText().toString()).length() == 0) {
                    showToast("手机号不能为空！");
                } else if (TextUtils.concat(edt_number.getText().toString()).length() < 11) {
                    showToast("手机号不正确！");
                } else if (TextUtils.concat(edt_code.getText().toString()).equals("") || TextUtils.concat(edt_code.getText().toString()).length() == 0) {
                    showToast("验证码不能为空！");
                } else {
                    showProgressDialog();
                    if (TextUtils.equals("dsf", getIntent().getStringExtra("state"))) {
                        registerLog.checkVerify(Register1Aty.this, 3, edt_number.getText().toString(), edt_code.getText().toString());
                    } else {
                        registerLog.checkVerify(Register1Aty.this, 1, edt_number.getText().toString(), edt_code.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Both request kinds finish in this one callback, so a substring of the URI picks the
        // branch; a URI containing neither gets only the base handling.
        if (params.getUri().contains("sendVerify")) {
            countdown.start();
            // The button is disabled here, and nothing in this class enables it again.
            tv_code.setEnabled(false);
            // The toast shows the "message" field of the JSON response.
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            LogUtil.e("gangang");
        }
        if (params.getUri().contains("checkVerify")) {
            Bundle bundle = new Bundle();
            bundle.putString("account", edt_number.getText().toString());
            bundle.putString("openid",getIntent().getStringExtra("openid"));
            bundle.putString("login_type",getIntent().getStringExtra("login_type"));
            bundle.putString("nickname",getIntent().getStringExtra("nickname"));
            // The "state" extra travels on under the key "zt", which Register2Aty forwards to the
            // login screen.
            bundle.putString("zt", getIntent().getStringExtra("state"));
            startActivity(Register2Aty.class, bundle);
            countdown.reSet();
        }
    }
}
