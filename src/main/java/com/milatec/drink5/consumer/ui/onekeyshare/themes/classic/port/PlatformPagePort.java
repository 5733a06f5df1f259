/*
 * Portrait variant of the classic platform page: it requests portrait orientation before the base
 * page is created and supplies a portrait adapter for the platform list.
 */
package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.port;

import com.milatec.drink5.consumer.ui.onekeyshare.OnekeyShareThemeImpl;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPage;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// Called ahead of super.onCreate, so the orientation request comes before the base page
		// setup.
		requestPortraitOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Platform> items) {
		// Hands this page and the platform list to the portrait adapter.
		return new PlatformPageAdapterPort(this, items);
	}
}
