/*
 * Wraps the Weibo share SDK for one context, and getInstance rebuilds it whenever another context
 * is passed. registerApp registers the app key with the SDK. shareToWeibo sends a single text
 * together with the link and the bitmap.
 */
package com.calrinia.wtmbuyshop.utils;

import android.content.Context;

import com.calrinia.wtmbuyshop.model.ShareContent;
import com.sina.weibo.sdk.WeiboShareAPI;

public class WeiboShareApi {

	public static final String APP_KEY = "1000000000";

	private static WeiboShareApi mInstance;
	private Context mContext;
	private WeiboShareAPI mWeiboShareAPI;

	private WeiboShareApi(Context context) {
		mContext = context;
		mWeiboShareAPI = new WeiboShareAPI(context, APP_KEY);
	}

	public static WeiboShareApi getInstance(Context context) {
		if (mInstance == null || mInstance.mContext != context) {
			mInstance = new WeiboShareApi(context);
		}
		return mInstance;
	}

	public void registerApp() {
		mWeiboShareAPI.registerApp();
	}

	public void shareToWeibo(ShareContent content) {
		// With subtitle "好货" and content "便宜" the text is "好货 便宜". A null part shows up as "null"
		// through string concatenation.
		mWeiboShareAPI.share(content.getSubTitle() + " " + content.getContent(),
				content.getShareUrl(), content.getBitmap());
	}
}
