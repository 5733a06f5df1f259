/*
 * Second step of password recovery: the user enters a new password twice and it is sent with the
 * account number passed from ForgetPwdAty1. Any completed request then opens LoginAty and closes
 * both recovery screens.
 */
package com.milatec.drink5.consumer.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.tool.AppManager;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ForgetPwdAty2 extends BaseAty {

	@ViewInject(R.id.forget_pwd)
	private EditText edt_pwd;
	@ViewInject(R.id.forget_repwd)
	private EditText edt_pwd2;
	
	private RegisterLog registerLog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("忘记密码");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_forgetpwd2;
	}

	@Override
	protected void initialized() {
		registerLog=new RegisterLog();
	}

	@Override
	protected void requestData() {
	}

	@Event({R.id.forget_next})
	private void onTabClick(View mView){
		switch (mView.getId()) {
		case R.id.forget_next:
			// Both fields must be non-empty and at least 6 characters long. "abc12" is rejected,
			// while "abc123" in both fields passes.
			if(TextUtils.isEmpty(edt_pwd.getText().toString())||TextUtils.isEmpty(edt_pwd2.getText().toString())){
				showToast("密码不能为空!");
				return;
			}else if(edt_pwd.getText().toString().length()<6||edt_pwd2.getText().toString().length()<6){
				showToast("密码不能小于6位!");
				return;
			}
			showProgressDialog();
			// The account comes from the "account" extra that ForgetPwdAty1 put in the bundle.
			// Both password fields are sent as typed, with type 2 and an empty final argument.
			registerLog.savePwd(ForgetPwdAty2.this, 2, getIntent().getStringExtra("account"), edt_pwd.getText().toString(), edt_pwd2.getText().toString(), "");
			break;
		default:
			break;
		}
	}
	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		// The URI is not checked, because savePwd is the only request this screen sends.
		startActivity(LoginAty.class, null);
		// Removing step one as well as finishing this screen leaves LoginAty on top instead of the
		// code-entry page.
		AppManager.getInstance().killActivity(ForgetPwdAty1.class);
		finish();
	}
	
}
