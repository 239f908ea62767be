/* Stand-in for the Weibo SDK (no registry serves it): the called members only. */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class WeiboShareAPI {

	public static final String ACTION_REGISTER = "com.sina.weibo.sdk.action.REGISTER";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	private final Context mContext;
	private final String mAppKey;
	private boolean mRegistered;

	public WeiboShareAPI(Context context, String appKey) {
		mContext = context;
		mAppKey = appKey;
	}

	/** Registers the app key with Weibo; a share needs it first. */
	public void registerApp() {
		mContext.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WEIBO_PACKAGE)
				.putExtra("appKey", mAppKey));
		mRegistered = true;
	}

	/** Starts Weibo with the text, the link and the image. */
	public boolean share(String text, String actionUrl, Bitmap image) {
		if (!mRegistered) {
			return false;
		}
		mContext.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
				.putExtra("appKey", mAppKey).putExtra("text", text)
				.putExtra("actionUrl", actionUrl).putExtra("image", image));
		return true;
	}
}
