package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.port;

import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPage;
import com.milatec.drink5.consumer.ui.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait sheet: four platforms a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> items) {
		super(page, items, 4);
	}
}
