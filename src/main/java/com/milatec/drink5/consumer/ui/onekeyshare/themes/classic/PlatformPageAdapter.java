package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milatec.drink5.consumer.ui.onekeyshare.CustomerLogo;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The grid cells of the share sheet: one labelled cell per platform (or custom logo); a tap hands
 * the item to the page.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> items;
	private final int numColumns;

	protected PlatformPageAdapter(PlatformPage page, ArrayList<Object> items, int numColumns) {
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
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object item = items.get(position);
		TextView cell = new TextView(page.getContext());
		int pad = (int) (16 * page.getContext().getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		cell.setGravity(Gravity.CENTER);
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			cell.setText(logo.label);
			if (logo.logo != null) {
				cell.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(page.getContext().getResources(), logo.logo), null, null);
			}
		} else {
			cell.setText(label(((Platform) item).getName()));
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.performClick(v, item);
			}
		});
		return cell;
	}

	private static String label(String name) {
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
