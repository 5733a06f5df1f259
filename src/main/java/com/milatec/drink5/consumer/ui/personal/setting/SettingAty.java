/*
 * Settings screen that shows the app version and the size of the app's cache folder in megabytes,
 * and sends taps to personal settings, the about page, cache clearing or logout. initialized
 * computes the cache path and fills the size label, and handler later measures the same path
 * again. Cache clearing runs on a worker thread and reports back by sending message 1 to handler,
 * which updates the label on the thread that created the handler. Logout and cache clearing each
 * ask for confirmation first, and in both dialogs the "确定" action is attached to the negative
 * button.
 */
package com.milatec.drink5.consumer.ui.personal.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.util.FileManager;

import com.milatec.drink5.consumer.FileSizeUtil;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.LoginAndRegBaseAty;
import com.milatec.frame.config.Config;
import com.milatec.frame.tool.AppManager;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingAty extends BaseAty {
	@ViewInject(R.id.setting_cash)
	private TextView tv_cache;
	/**
	 * Message 1 is the only code handled; it measures path again, so the label shows what is left
	 * after FileManager.clearCacheFiles has run, and then shows a done toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_cache.setText(FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB) + "M");
				showToast("清理完毕！");
			}
			super.handleMessage(msg);
		}
	};
	@ViewInject(R.id.setting_version1)
	TextView setting_version1;
	@ViewInject(R.id.setting_version2)
	TextView setting_version2;
	private AlertDialog mAlertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("设置");
		setting_version2.setText(getVersion());


	}

	/**
	 * 获取本地软件版本号
	 */
	private String getVersion() {
		// Any exception during the lookup is caught and replaced by a fixed message, so the label
		// always receives a string from this method.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "不能获取到版本号";
		}
		return versionName;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_setting;
	}

	@Override
	protected void initialized() {
		// Uses the app-specific cache folder on external storage when it is mounted, otherwise the
		// app's cache folder under the internal data directory; in both cases the path ends with a
		// slash.
		path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory() + "/Android/data/" + x.app().getPackageName() + "/cache/" : Environment
				.getDataDirectory().getAbsolutePath() + "/data/" + x.app().getPackageName() + "/cache/";
		tv_cache.setText(FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB) + "M");
	}

	@Override
	protected void requestData() {

	}

	/**
	 * One method serves all four views and tells them apart by view id; a view whose id is not
	 * listed here never reaches this method.
	 */
	@Event({ R.id.setting_personal, R.id.setting_us, R.id.setting_crash, R.id.setting_btn })
	private void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.setting_personal:
			startActivity(PersonSettingAty.class, null);
			break;
		case R.id.setting_us:
			startActivity(UsAty.class, null);
			break;
		case R.id.setting_crash:
			clearCache();
			break;

		case R.id.setting_btn:
			backLogin();
			break;
		}
	}

	/**
	 * 退出当前账号
	 */
	private void backLogin() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setIcon(R.mipmap.logo);
		builder.setMessage("确定退出当前账号么？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builder.setCancelable(false);

			}
		});
		// Confirming clears the saved login flag, closes every activity tracked by AppManager,
		// opens the login screen and then finishes this activity.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Config.setLoginState(false);
				AppManager.getInstance().killAllActivity();
				startActivity(LoginAndRegBaseAty.class, null);
				finish();
			}
		});
		builder.show();

	}

	/**
	 * Cache folder that initialized measures and handler measures again after clearing; it stays
	 * null until initialized assigns it.
	 */
	private String path;

	/**
	 * 缓存清理
	 */
	private void clearCache() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("缓存清理");
		builder.setIcon(R.mipmap.logo);
		builder.setMessage("应用是否进行缓存清理？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builder.setCancelable(false);

			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Clearing runs off the main thread. The label update waits for handler to receive
				// message 1.
				new Thread(new Runnable() {

					@Override
					public void run() {

						FileManager.clearCacheFiles();
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		});
		builder.show();
	}
}
