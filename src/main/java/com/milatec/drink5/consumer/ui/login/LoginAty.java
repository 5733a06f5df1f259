/*
 * Login screen with two paths. One is phone-and-password login through RegisterLog.toLogin. The
 * other is third-party login, where UMShareAPI (or OneKeyLogin in orderLogin) fetches the platform
 * user and its id and name go to RegisterLog.otherLogin with a type code: "1" for QQ, "2" for
 * WeChat, "3" for Sina. Both successes share onComplete, which stores the user info, sets the
 * login state, opens MainAty and finishes this screen after a delay. A "go_register" error
 * forwards the platform data gathered in mBundle to Register1Aty. An intent carrying zt="dsf"
 * makes onResume retry otherLogin.
 */
package com.milatec.drink5.consumer.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.LoginAndRegBaseAty;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.register.Register1Aty;
import com.milatec.frame.config.Config;
import com.milatec.frame.tool.AppManager;
import com.milatec.share.listener.OnAuthListener;
import com.milatec.share.login.OneKeyLogin;
import com.milatec.share.login.PlatformUser;
import com.milatec.share.platform.PlatformConfig;
import com.milatec.share.platform.ShareMedia;
import com.milatec.share.platform.MilaTecShareApi;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginAty extends BaseAty {

	@ViewInject(R.id.login_phonenumber)
	private EditText edt_number;
	@ViewInject(R.id.login_pwd)
	private EditText edt_pwd;
	
	/**
	 * Prefilled from the launching intent in initialized().
	 */
	private String account,pwd;
	private RegisterLog registerLog;
	/**
	 * Platform code last set by an auth callback and passed to otherLogin.
	 */
	private String mLogin_type;
	private int pageFlag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("登录");
		// Request code 100 ties this request to the @PermissionSuccess and @PermissionFail
		// handlers below.
		requestPermissions(100, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		
				Log.e("***", "哈哈哈哈");
        PlatformConfig.setWechat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setSina("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        // mBundle must exist before any auth callback or onError writes to it, so it is created
        // here in onCreate.
        mBundle =new Bundle(); 
        // Passing savedInstanceState lets UMShareAPI report an authorization that was in progress
        // when the activity was recreated; this listener only shows toasts. It pairs with
        // onSaveInstanceState at the end.
        UMShareAPI.get(this).fetchAuthResultWithBundle(LoginAty.this, savedInstanceState, new UMAuthListener(){

            @Override
            public void onStart(SHARE_MEDIA share_media) { 
            }  
                
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Toast.makeText(getApplicationContext(), "onRestoreInstanceState Authorize succeed", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Toast.makeText(getApplicationContext(), "onRestoreInstanceState Authorize onError", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Toast.makeText(getApplicationContext(), "onRestoreInstanceState Authorize onCancel", Toast.LENGTH_SHORT).show();

            }

        });
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// TextUtils.equals is null-safe, so an intent without a "zt" extra simply skips this
		// block.
		if(TextUtils.equals("dsf", getIntent().getStringExtra("zt"))){
			// Sent once: later resumes must not log in (or open registration) again.
			getIntent().removeExtra("zt");
			registerLog.otherLogin(getIntent().getStringExtra("openid"), getIntent().getStringExtra("login_type"), getIntent().getStringExtra("nickname"), LoginAty.this);
		}
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.aty_login;
	}

	@Override
	protected void initialized() {
		// Extras can be absent, for example when ForgetPwdAty2 starts this screen with a null
		// bundle. If the bundle exists but lacks a key, setText(null) leaves that field empty.
		if (getIntent().getExtras() != null) {
			account = getIntent().getStringExtra("account");
			pwd = getIntent().getStringExtra("pwd");

			edt_number.setText(account);
			edt_pwd.setText(pwd);
		}
		registerLog=new RegisterLog();
	}

	@Override
	protected void requestData() {
	}

	@Event({R.id.forget_next,R.id.login_btn,R.id.qq_img,R.id.sina_img,R.id.wechat_img})
	private void onTabClick(View mView){
		switch (mView.getId()) {
		case R.id.forget_next:
			startActivity(ForgetPwdAty1.class, null);
			break;
		case R.id.login_btn:
			// Checks run in order: empty number, empty password, then a number shorter than 11
			// characters.
			if(TextUtils.isEmpty(edt_number.getText().toString())){
				showToast("手机号不能为空！");
				return;
			}else if(TextUtils.isEmpty(edt_pwd.getText().toString())){
				showToast("密码不能为空！");
				return;
			}else if(edt_number.getText().toString().length()<11){
				showToast("手机号不能小于11位");
				return;
			}
			registerLog.toLogin(LoginAty.this, edt_number.getText().toString(), edt_pwd.getText().toString());
			break;
		case R.id.qq_img:
			// isNeedAuthOnGetUserInfo(true) in onCreate makes this call authorize first; the
			// outcome reaches authListener.
			UMShareAPI.get(this).getPlatformInfo(LoginAty.this, SHARE_MEDIA.QQ, authListener);
			break;
		case R.id.sina_img:
			UMShareAPI.get(this).getPlatformInfo(LoginAty.this, SHARE_MEDIA.SINA, authListener);
			break;
		case R.id.wechat_img:
			UMShareAPI.get(this).getPlatformInfo(LoginAty.this, SHARE_MEDIA.WEIXIN, authListener);
			break;
		default:
			break;
		}
	}
	private Bundle mBundle;
	/**
	 * onStart shows the progress dialog, and each of the three terminal callbacks removes it.
	 */
	UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			showProgressDialog();
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			removeProgressDialog();
			Toast.makeText(LoginAty.this, "成功了", Toast.LENGTH_LONG).show();
			Log.e("***", platform+"看看这是什么");
			// The type is reset first, so a platform outside the three listed is sent as null.
			// SHARE_MEDIA.QQ, for example, yields "1".
			mLogin_type=null;
			if(platform==SHARE_MEDIA.QQ){
				mLogin_type="1";
				mBundle.putString("login_type", "1");   
			}else if(platform==SHARE_MEDIA.SINA){
		    	mLogin_type="3";
		    	mBundle.putString("login_type", "3");  
			}else if(platform==SHARE_MEDIA.WEIXIN){
		    	mLogin_type="2";
		    	mBundle.putString("login_type", "2"); 
			}
			// The platform's "uid" and "name" are kept in mBundle so that a later "go_register"
			// error can forward them to registration.
			mBundle.putString("openid", data.get("uid"));
			mBundle.putString("nickname", data.get("name"));
			// Only the keys are logged; the values hold auth tokens
			for (Map.Entry<String, String> entry : data.entrySet()) {
		        Log.e("mmm", entry.getKey());
			}
			registerLog.otherLogin(data.get("uid"),mLogin_type,data.get("name"),LoginAty.this);
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			removeProgressDialog();
			Toast.makeText(LoginAty.this, "失败："+t.getMessage(),Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			removeProgressDialog();
			Toast.makeText(LoginAty.this, "取消了", Toast.LENGTH_LONG).show();
		}

    };
	@Override
	public void onComplete(RequestParams params, String result) {
		Log.e("***", "开始调接口了");
		// Password and third-party logins share this success path.
		if (params.getUri().contains("toLogin")
				|| params.getUri().contains("otherLogin")) {
			startActivity(MainAty.class, null);
			application.setUserInfo(JSONUtils.parseDataToMap(result));
			Config.setLoginState(true);
			// Closes any open LoginAndRegBaseAty screens now that the user is logged in.
			AppManager.getInstance().killActivity(LoginAndRegBaseAty.class);
			PreferencesUtils.putBoolean(this,
					"isSecondLogin", true);
			// MainAty is already started, and this screen finishes 2000 ms later.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
					
				}
			}, 2000);
		}
		// The base handling runs last and for every URI, including those not matched above.
		super.onComplete(params, result);
	}
	@Override
	public void onError(Map<String, String> error) {
		// mBundle holds login_type, openid and nickname only if an auth callback filled it;
		// "state" is added on top. Any other error goes to the base handler.
		if(TextUtils.equals(error.get("data"), "go_register")){
			mBundle.putString("state", "dsf");   
			startActivity(Register1Aty.class, mBundle);
		}else {
			super.onError(error);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every activity result is also passed to MilaTecShareApi, after the base handling.
		MilaTecShareApi.get(LoginAty.this).onActivityResult( requestCode, resultCode, data);
		
	}
	
	@PermissionSuccess(requestCode = 100)
	public void requestSuccess() {
		// Location is set up only while the singleton has no city, so repeated grants do not start
		// it again.
		if (StringUtils.isEmpty(MyBaiduLocation.getInstance().city)) {
			MyBaiduLocation myBaiduLocation = MyBaiduLocation.getInstance();
			myBaiduLocation.setMyBaiduLocation(getApplicationContext());
			myBaiduLocation.initLocation();
		}
	}

	@PermissionFail(requestCode = 100)
	public void requestFailure() {
	}
	
	/**
	 * This path mirrors authListener.onComplete but uses OneKeyLogin and the ShareMedia enum, with
	 * the same codes: QQ "1", SinaWeibo "3", Wechat "2".
	 */
	public void orderLogin(ShareMedia platform) {
        OneKeyLogin.get(this).showUser(platform, new OnAuthListener() {
            @Override
            public void onStart(String media) {
                showToast("开始登陆");
            }

            @Override
            public void onSuccess(String media, int status, PlatformUser platformUser) {
                Log.e("***", "登录成功" + "OpenId：" + platformUser.getOpenId() + "\n" +
                        "Name：" + platformUser.getName() + "\n" +
                        "Gender：" + platformUser.getGender() + "\n" +
                        "Head：" + platformUser.getHead());
            	
        		mLogin_type=null;
        		if(platform==ShareMedia.QQ){
        			mLogin_type="1";
        			mBundle.putString("login_type", "1");   
        		}else if(platform==ShareMedia.SinaWeibo){
    		    	mLogin_type="3";
    		    	mBundle.putString("login_type", "3");  
        		}else if(platform==ShareMedia.Wechat){
    		    	mLogin_type="2";
    		    	mBundle.putString("login_type", "2"); 
        		}
        		mBundle.putString("openid", platformUser.getOpenId());
        		mBundle.putString("nickname", platformUser.getName());
				registerLog.otherLogin(platformUser.getOpenId(),mLogin_type,platformUser.getName(),LoginAty.this);
            }

            @Override
            public void onError(String media, int status, Throwable throwable) {
                Log.e("***", "onError:" + status + "/" + throwable.getMessage());
                showToast(media + "登录失败" + status + throwable.getMessage());
            }

            @Override
            public void onCancel(String media, int status) {
                Log.e("***", "onCancel:" + status);
                showToast("取消" + media + "登录");
            }
        });
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		  // Releases the UMShareAPI instance tied to this activity.
		  UMShareAPI.get(this).release();
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves UMShareAPI's pending auth state for the fetchAuthResultWithBundle call in
        // onCreate.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}
