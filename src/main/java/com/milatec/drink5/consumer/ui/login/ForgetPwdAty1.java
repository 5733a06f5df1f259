/*
 * First step of password recovery: the user enters a phone number, asks for a verification code,
 * then submits the code, and once the server accepts it the number is handed on to ForgetPwdAty2.
 * RegisterLog sends both requests with type 2 and this activity as the callback. onComplete tells
 * the two replies apart by their request URI. The shared AppCountdown singleton drives the resend
 * button, which stays disabled while the countdown runs.
 */
package com.milatec.drink5.consumer.ui.login;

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

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ForgetPwdAty1 extends BaseAty {

	@ViewInject(R.id.forget_number)
	private EditText edt_number;
	@ViewInject(R.id.forget_code)
	private EditText edt_code;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	
	/**
	 * Set in initialized(); it sends both sendVerify and checkVerify, and their replies come back
	 * through onComplete.
	 */
	private RegisterLog registerLog;
	/**
	 * Process-wide singleton, so a countdown that is still running can carry over between screens
	 * that use it.
	 */
	private AppCountdown countdown;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("忘记密码");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_forgetpwd1;
	}

	@Override
	protected void initialized() {
		registerLog=new RegisterLog();
		countdown=AppCountdown.getInstance();
	}

	@Override
	protected void requestData() {
	}

	@Event({R.id.forget_next,R.id.tv_code})
	private void onTabClick(View mView){
		switch (mView.getId()) {
		case R.id.forget_next:
			// The number must be non-empty and at least 11 characters long; longer input passes.
			// For example, "1380013800" (10 characters) stops at the second check, and the code
			// field is checked only after that.
			if(TextUtils.concat(edt_number.getText().toString()).equals("")||TextUtils.concat(edt_number.getText().toString()).length()==0){
				showToast("手机号不能为空！");
				return;
			}else if(TextUtils.concat(edt_number.getText().toString()).length()<11){
				showToast("手机号不正确！");
				return;
			}else if(TextUtils.concat(edt_code.getText().toString()).equals("")||TextUtils.concat(edt_code.getText().toString()).length()==0){
				showToast("验证码不能为空！");
				return;
			}
			showProgressDialog();
			// The progress dialog is shown before the request; the success reply arrives in
			// onComplete under the "checkVerify" URI.
			registerLog.checkVerify(ForgetPwdAty1.this, 2, edt_number.getText().toString(), edt_code.getText().toString());
			break;
		case R.id.tv_code:
			countdown.play(tv_code);
			if(TextUtils.concat(edt_number.getText().toString()).equals("")||TextUtils.concat(edt_number.getText().toString()).length()==0){
				showToast("手机号不能为空！");
				return;
			}else if(TextUtils.concat(edt_number.getText().toString()).length()<11){
				showToast("手机号不正确！");
				return;
			}
			// The countdown is started and the button disabled only in onComplete, after the
			// server replies, not here.
			registerLog.sendVerify(2, edt_number.getText().toString(),ForgetPwdAty1.this);
			break;
		default:
			break;
		}
	}
	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		// These are two separate if blocks, each matched by substring on the request URI, so one
		// reply could trigger both branches if its URI held both words.
		if(params.getUri().contains("sendVerify")){
			countdown.start();
			tv_code.setEnabled(false);
			// The toast text is the "message" field of the JSON reply.
			showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
		}
		if(params.getUri().contains("checkVerify")){
			Bundle mBundle=new Bundle();
			// ForgetPwdAty2 reads this value back through getIntent().getStringExtra("account")
			// when it saves the new password.
			mBundle.putString("account", edt_number.getText().toString());
			startActivity(ForgetPwdAty2.class, mBundle);
			countdown.reSet();
		}
	}
	
}
