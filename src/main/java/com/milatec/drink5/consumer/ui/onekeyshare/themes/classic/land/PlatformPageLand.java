/*
 * Landscape variant of the classic platform page: it requests landscape orientation before the
 * base page is created and supplies a landscape adapter for the platform list.
 */
package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.land;

import com.milatec.drink5.consumer.ui.onekeyshare.OnekeyShareThemeImpl;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPage;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	@Override
	public void onCreate() {
		// Called ahead of super.onCreate, so the orientation request comes before the base page
		// setup.
		requestLandscapeOrientation();
		super.onCreate();
	}

	@Override
	protected PlatformPageAdapter newAdapter(ArrayList<Platform> items) {
		// Hands this page and the platform list to the landscape adapter.
		return new PlatformPageAdapterLand(this, items);
	}
}
