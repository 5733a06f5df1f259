/*
 * OnekeyShare hands this class a copy of its parameters and calls show, which stores the context
 * and opens the platform page. When a platform is picked, the page calls share, which copies the
 * parameters into ShareSDK's ShareParams and registers this object as the platform's listener. The
 * outcome callbacks then toast through the stored context, so they depend on show having run
 * first.
 */
package com.milatec.drink5.consumer.ui.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.land.PlatformPageLand;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * The classic theme: shows the platform page for the screen's orientation and shares the
 * collected content to the platform picked there, telling the user how it ended.
 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
	private final Map<String, String> params;
	private Context context;

	public OnekeyShareThemeImpl(HashMap<String, String> params) {
		this.params = params;
	}

	public void show(Context context) {
		this.context = context;
		// Landscape gets PlatformPageLand and every other orientation PlatformPagePort; both
		// receive this instance to call share on.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new PlatformPageLand(this).show(context);
		} else {
			new PlatformPagePort(this).show(context);
		}
	}

	/** Shares the content to platform; the outcome comes to this listener. */
	public void share(Platform platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Fields never set on OnekeyShare come back from get as null and are passed on as null.
		sp.setTitle(params.get("title"));
		sp.setTitleUrl(params.get("titleUrl"));
		sp.setText(params.get("text"));
		sp.setImageUrl(params.get("imageUrl"));
		sp.setUrl(params.get("url"));
		sp.setComment(params.get("comment"));
		sp.setSite(params.get("site"));
		sp.setSiteUrl(params.get("siteUrl"));
		// Registered before share so the platform's result reaches onComplete, onError or onCancel
		// below.
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		// Each outcome only shows a toast; the result map and action code are not used.
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
	}
}
