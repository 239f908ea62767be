/* Stand-in for the QQ SDK (no registry serves it): the called members only. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, "qq");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, "qzone");
	}

	/** Hands the share to QQ; the listener hears that QQ took it, or that QQ is missing. */
	private void share(Activity activity, Bundle params, IUiListener listener, String target) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			listener.onError(new UiError());
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
				.putExtras(params).putExtra("appId", mAppId).putExtra("target", target));
		listener.onComplete(null);
	}
}
