/* Stand-in for the Weibo SDK, which no registry here serves: only the members the app calls. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

	public static final String ACTION_REGISTER = "com.sina.weibo.sdk.action.REGISTER";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {

			private boolean mRegistered;

			@Override
			public boolean registerApp() {
				context.sendBroadcast(new Intent(ACTION_REGISTER)
						.setPackage(WEIBO_PACKAGE).putExtra("appKey", appKey));
				mRegistered = true;
				return true;
			}

			@Override
			public boolean sendRequest(WeiboMultiMessage message) {
				if (!mRegistered) {
					return false;
				}
				context.startActivity(new Intent(Intent.ACTION_SEND)
						.setPackage(WEIBO_PACKAGE).putExtra("appKey", appKey)
						.putExtra("text", message.text)
						.putExtra("actionUrl", message.actionUrl)
						.putExtra("image", message.image));
				return true;
			}
		};
	}
}
