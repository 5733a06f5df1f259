/*
 * Sets the classic share grid to six columns for landscape; cell building and clicks are inherited
 * from PlatformPageAdapter.
 */
package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.land;

import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPage;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/** Landscape sheet: six platforms a row. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Platform> items) {
		super(page, items, 6);
	}
}
