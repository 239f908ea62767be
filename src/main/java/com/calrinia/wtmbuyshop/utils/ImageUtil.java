/*
 * Eager singleton over the Universal Image Loader. init configures the global ImageLoader with
 * default settings and must run before any display call; MyApplication does this at start.
 * displayImageWithListener loads url into imageView asynchronously and reports progress to the
 * listener.
 */
package com.calrinia.wtmbuyshop.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageUtil {

	private static ImageUtil mInstance = new ImageUtil();

	public static ImageUtil getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(context));
	}

	public void displayImageWithListener(ImageView imageView, String url,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, listener);
	}
}
