package com.milatec.drink5.consumer.ui.personal.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Other;
import com.milatec.drink5.consumer.ui.BaseAty;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class UsAty extends BaseAty {
	private Other other;
	@ViewInject(R.id.us_content)
	private TextView tv_content;
	@ViewInject(R.id.us_author)
	private TextView tv_author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("关于我们");
		// On NameNotFoundException the author line keeps its layout text.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_author.setText("@版权所有(" + packageInfo.versionName + ")");
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_us;
	}

	@Override
	protected void initialized() {
		other = new Other();
	}

	@Override
	protected void requestData() {
		// The response is delivered to onComplete through this activity.
		other.about(this);
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		Map<String, String> map = JSONUtils.parseDataToMap(result);
		// The about text is read from the "about_c" key of the response data.
		tv_content.setText(map.get("about_c"));
	}

}
