/*
 * Shows one image full-screen from the "cover" extra under the title "放大显示". initialized() reads
 * the extra, and onCreate loads the image once the base class has set up the view. requestData()
 * does nothing because no network load is needed.
 */
package com.milatec.drink5.consumer.ui.details;

import android.os.Bundle;
import android.widget.ImageView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;

import org.xutils.view.annotation.ViewInject;

public class ImageDispLayDetailAty extends BaseAty {

	@ViewInject(R.id.image_display_image)
	private ImageView imageView;

	private String cover;
	private ImageLoader imageLoader;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_image_detail;
	}

	@Override
	protected void initialized() {
		imageLoader = new ImageLoader();
		if (getIntent().getExtras() != null) {
			cover = getIntent().getStringExtra("cover");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("放大显示");

		// imageLoader and cover are assigned only in initialized(), so this line relies on
		// super.onCreate having called it; without a "cover" extra, cover stays null.
		imageLoader.disPlay(imageView, cover);
	}

	@Override
	protected void requestData() {
	}

}
