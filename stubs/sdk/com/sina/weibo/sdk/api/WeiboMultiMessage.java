/* Stand-in for the Weibo SDK, which no registry here serves: only the members the app calls. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WeiboMultiMessage {

	public String text, actionUrl;
	public Bitmap image;
}
