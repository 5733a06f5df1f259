package com.milatec.drink5.consumer.config;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The verification-code resend countdown: one shared instance drives the TextView given to
 * play(). start() disables it and shows the seconds left ("60s", "59s" ...); at zero, or on
 * reSet(), the original text comes back and the view is enabled again.
 */
public class AppCountdown implements Runnable {
	private static final int SECONDS = 60;
	private static AppCountdown instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView view;
	private CharSequence text;
	private int left;

	public static synchronized AppCountdown getInstance() {
		if (instance == null) {
			instance = new AppCountdown();
		}
		return instance;
	}

	/** Binds the countdown to this view; a countdown running on another view is reset first. */
	public void play(TextView textView) {
		if (textView == view) {
			return;
		}
		reSet();
		view = textView;
		text = textView == null ? null : textView.getText();
	}

	/** Starts the 60-second countdown on the bound view. */
	public void start() {
		if (view == null) {
			return;
		}
		handler.removeCallbacks(this);
		left = SECONDS;
		run();
	}

	/** Stops the countdown and restores the view's text and clickability. */
	public void reSet() {
		handler.removeCallbacks(this);
		left = 0;
		if (view != null) {
			view.setText(text);
			view.setEnabled(true);
		}
	}

	@Override
	public void run() {
		if (left <= 0) {
			reSet();
			return;
		}
		view.setEnabled(false);
		view.setText(left + "s");
		left--;
		handler.postDelayed(this, 1000);
	}
}
