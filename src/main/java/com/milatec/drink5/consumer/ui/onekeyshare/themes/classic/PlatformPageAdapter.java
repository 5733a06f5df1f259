/*
 * Adapts a list of share platforms to grid cells for a PlatformPage. getView builds a centred
 * TextView for each position, labels it from the platform's name, and wires its click back to
 * page.performClick with that platform. Subclasses fix the column count that getNumColumns reports
 * for the grid layout.
 */
package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The grid cells of the share sheet: one labelled cell per platform; a tap hands the platform to
 * the page.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Platform> items;
	/**
	 * Columns per row, fixed by the subclass constructor; the adapter itself only returns it.
	 */
	private final int numColumns;

	protected PlatformPageAdapter(PlatformPage page, ArrayList<Platform> items, int numColumns) {
		this.page = page;
		this.items = items;
		this.numColumns = numColumns;
	}

	public int getNumColumns() {
		return numColumns;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Platform getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Platform item = items.get(position);
		// convertView is ignored, so each call allocates a new cell.
		TextView cell = new TextView(page.getContext());
		// 16 dp of vertical padding converted to pixels: at density 2.0 that is 32 px top and
		// bottom.
		int pad = (int) (16 * page.getContext().getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		cell.setGravity(Gravity.CENTER);
		cell.setText(label(item.getName()));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item is final, so each listener keeps the platform of its own position.
				page.performClick(item);
			}
		});
		return cell;
	}

	private static String label(String name) {
		// Four SDK platform names get fixed labels; any other name, e.g. "QQ", is shown unchanged.
		switch (name) {
			case "QZone":
				return "QQ空间";
			case "SinaWeibo":
				return "新浪微博";
			case "Wechat":
				return "微信";
			case "WechatMoments":
				return "微信朋友圈";
			default:
				return name;
		}
	}
}
