package com.milatec.frame.image;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Loads network images into views through xUtils, with this loader's options once set.
 */
public class ImageLoader {
    private ImageOptions imageOptions;

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void disPlay(ImageView imageView, String url) {
        if (imageOptions == null) {
            x.image().bind(imageView, url);
        } else {
            x.image().bind(imageView, url, imageOptions);
        }
    }
}
