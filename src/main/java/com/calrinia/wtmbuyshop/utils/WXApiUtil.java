/*
 * Wraps the WeChat SDK's IWXAPI for one Context at a time; getIntance rebuilds it whenever a
 * different context is passed. shareToWX and shareToWXS differ only in the scene: session chat or
 * timeline. Both send a web-page message built from ShareContent, with its bitmap as the
 * thumbnail. setWXEventHandler passes an incoming intent to the SDK so its replies reach the given
 * handler.
 */
package com.calrinia.wtmbuyshop.utils;

import android.content.Context;
import android.content.Intent;

import com.calrinia.wtmbuyshop.model.ShareContent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXApiUtil {

	public static final String APP_ID = "wx0000000000000000";

	private static WXApiUtil mInstance;
	private Context mContext;
	private IWXAPI mWxApi;

	private WXApiUtil(Context context) {
		mContext = context;
		mWxApi = new IWXAPI(context, APP_ID);
	}

	public static WXApiUtil getIntance(Context context) {
		if (mInstance == null || mInstance.mContext != context) {
			mInstance = new WXApiUtil(context);
		}
		return mInstance;
	}

	public IWXAPI getWxApi() {
		return mWxApi;
	}

	public void setWXEventHandler(Intent intent, IWXAPIEventHandler handler) {
		mWxApi.handleIntent(intent, handler);
	}

	public void shareToWX(ShareContent content) {
		share(content, SendMessageToWX.Req.WXSceneSession);
	}

	public void shareToWXS(ShareContent content) {
		share(content, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void share(ShareContent content, int scene) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.webpageUrl = content.getShareUrl();
		msg.title = content.getSubTitle();
		msg.description = content.getContent();
		// The thumbnail comes from the bitmap alone; imageUrl is not read here.
		msg.setThumbImage(content.getBitmap());
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		mWxApi.sendReq(req);
	}
}
