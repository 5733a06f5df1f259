/*
 * Plain holder pairing a label and bitmap with a click listener.
 */
package com.milatec.drink5.consumer.ui.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/* 自定义项的实体 */
public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;

}
