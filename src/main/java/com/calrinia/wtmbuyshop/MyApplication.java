/*
 * Sets up the process-wide helpers before any activity starts: the toast context, the image
 * loader, and the server base URL that HttpClient.POST prefixes.
 */
package com.calrinia.wtmbuyshop;

import android.app.Application;

import com.calrinia.wtmbuyshop.http.HttpClient;
import com.calrinia.wtmbuyshop.utils.ImageUtil;
import com.calrinia.wtmbuyshop.utils.ToasUtil;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ToasUtil.init(this);
		ImageUtil.getInstance().init(this);
		HttpClient.init(this);
	}
}
