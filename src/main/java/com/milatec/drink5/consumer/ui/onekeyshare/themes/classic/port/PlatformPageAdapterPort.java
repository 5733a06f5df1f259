/*
 * Sets the classic share grid to four columns for portrait; cell building and clicks are inherited
 * from PlatformPageAdapter.
 */
package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.port;

import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPage;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/** Portrait sheet: four platforms a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Platform> items) {
		super(page, items, 4);
	}
}
