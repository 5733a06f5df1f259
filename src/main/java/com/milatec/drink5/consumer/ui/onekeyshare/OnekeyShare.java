package com.milatec.drink5.consumer.ui.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * One-tap share: collects what to share, then show() opens the platform sheet; the platform the
 * user picks gets the content through ShareSDK.
 */
public class OnekeyShare {
	private final HashMap<String, String> params = new HashMap<>();

	/**
	 * Authorize on the web page rather than through the platform's own app. The platforms here
	 * never authorize through an installed app, so there is nothing further to switch.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	/** Opens the platform sheet over context (an Activity). */
	public void show(Context context) {
		new OnekeyShareThemeImpl(new HashMap<>(params)).show(context);
	}
}
