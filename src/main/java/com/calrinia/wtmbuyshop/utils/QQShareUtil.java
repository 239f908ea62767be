/*
 * Wraps the Tencent SDK to send a ShareContent to QQ or Qzone from an activity. getInstance keeps
 * one instance and replaces it, together with a fresh Tencent client, whenever a different
 * activity object is passed. Both share methods send the same four-key bundle and report the
 * outcome to the given IUiListener.
 */
package com.calrinia.wtmbuyshop.utils;

import android.app.Activity;
import android.os.Bundle;

import com.calrinia.wtmbuyshop.model.ShareContent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShareUtil {

	public static final String APP_ID = "100000000";

	private static QQShareUtil mInstance;
	private Activity mActivity;
	private Tencent mTencent;

	private QQShareUtil(Activity activity) {
		mActivity = activity;
		mTencent = Tencent.createInstance(APP_ID);
	}

	public static QQShareUtil getInstance(Activity activity) {
		if (mInstance == null || mInstance.mActivity != activity) {
			mInstance = new QQShareUtil(activity);
		}
		return mInstance;
	}

	public void shareToQQ(ShareContent content, IUiListener listener) {
		mTencent.shareToQQ(mActivity, getParams(content), listener);
	}

	public void shareToQzone(ShareContent content, IUiListener listener) {
		mTencent.shareToQzone(mActivity, getParams(content), listener);
	}

	private Bundle getParams(ShareContent content) {
		Bundle params = new Bundle();
		// The QQ title comes from the subtitle, not from ShareContent's title. A getter that
		// returns null stores a null value under its key.
		params.putString("title", content.getSubTitle());
		params.putString("summary", content.getContent());
		params.putString("targetUrl", content.getShareUrl());
		params.putString("imageUrl", content.getImageUrl());
		return params;
	}
}
