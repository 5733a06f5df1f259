/*
 * The share sheet is built anew on every show: onCreate puts ShareSDK's platform list into a grid
 * through the subclass's adapter, adds a cancel bar, and shows it as a bottom dialog. A subclass
 * picks an orientation with requestPortraitOrientation or requestLandscapeOrientation before show.
 * onCreate applies it to the hosting Activity and restores the earlier one when the dialog is
 * dismissed. performClick closes the sheet and passes the chosen platform to
 * OnekeyShareThemeImpl.share.
 */
package com.milatec.drink5.consumer.ui.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatec.drink5.consumer.ui.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The share sheet: a dialog at the bottom with ShareSDK's platforms in a grid and a cancel bar.
 * Subclasses request their orientation (kept while the sheet is open) and give the grid's
 * adapter.
 */
public abstract class PlatformPage {
	protected final OnekeyShareThemeImpl impl;
	private Context context;
	private Dialog dialog;
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void show(Context context) {
		this.context = context;
		onCreate();
	}

	public Context getContext() {
		return context;
	}

	public void onCreate() {
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		// The current request is saved before any change so the dismiss listener can put it back;
		// a non-Activity context gets 0 and is never touched.
		final int previous = activity == null ? 0 : activity.getRequestedOrientation();
		// UNSPECIFIED is the default and means no subclass asked for an orientation, so the
		// Activity is left alone.
		if (activity != null && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			activity.setRequestedOrientation(orientation);
		}

		// ShareSDK's platform array is wrapped in an ArrayList for newAdapter, and the adapter's
		// getNumColumns sets the grid's width in cells.
		PlatformPageAdapter adapter = newAdapter(new ArrayList<Platform>(Arrays.asList(ShareSDK.getPlatformList())));
		GridView grid = new GridView(context);
		grid.setNumColumns(adapter.getNumColumns());
		grid.setAdapter(adapter);

		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setGravity(Gravity.CENTER);
		// 14dp converted to pixels: at density 3.0, pad = 42 px.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Each onCreate makes a new dialog, and the field keeps the latest one, so finish
		// dismisses that one.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// cancel() also ends in dismiss, so both the cancel bar and performClick pass through this
		// listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Same guard as when the orientation was set, so only a request that this page
				// changed is put back.
				if (activity != null && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					activity.setRequestedOrientation(previous);
				}
			}
		});
		dialog.show();
	}

	protected void requestPortraitOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	protected void requestLandscapeOrientation() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Platform> items);

	/** A grid cell was tapped: close the sheet, then share to the platform. */
	public void performClick(Platform item) {
		// The sheet is closed first, restoring the orientation, before the platform starts
		// sharing.
		finish();
		impl.share(item);
	}

	public void finish() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
