/* Stand-in for the WeChat SDK (no registry serves it): the called members only. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {

	private static final String WX_PACKAGE = "com.tencent.mm";

	private final Context mContext;
	private final String mAppId;

	public IWXAPI(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	public boolean isWXAppInstalled() {
		return getWXAppSupportAPI() > 0;
	}

	/** WeChat's versionCode, 0 when it is missing. */
	public int getWXAppSupportAPI() {
		try {
			return mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/** Starts WeChat with the request. */
	public boolean sendReq(SendMessageToWX.Req req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		mContext.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
				.putExtra("appId", mAppId).putExtra("scene", req.scene)
				.putExtra("title", req.message.title)
				.putExtra("description", req.message.description)
				.putExtra("webpageUrl", req.message.webpageUrl)
				.putExtra("thumbData", req.message.thumbData));
		return true;
	}

	/** Hands WeChat's answer, if the intent holds one, to the handler. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
		handler.onResp(resp);
		return true;
	}
}
