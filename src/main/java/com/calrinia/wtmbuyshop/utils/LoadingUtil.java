/*
 * Keeps at most one general loading dialog and one share-preparing dialog, each in its own static
 * slot. Every show first dismisses the previous dialog of its kind, so repeated shows never stack.
 * Hides can repeat harmlessly because dismiss skips null and the slot is cleared afterwards.
 */
package com.calrinia.wtmbuyshop.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingUtil {

	private static Dialog mLoadingDialog, mWeiXinLoadingDialog;

	public static void showLoadingDialog(Context context, boolean cancelable) {
		hideLoadingDialog();
		mLoadingDialog = ProgressDialog.show(context, null, "加载中…", false,
				cancelable);
	}

	public static void hideLoadingDialog() {
		dismiss(mLoadingDialog);
		mLoadingDialog = null;
	}

	public static void showWeiXinLoadingDialog(Context context,
			boolean cancelable) {
		hideWeiXinLoadingDialog();
		mWeiXinLoadingDialog = ProgressDialog.show(context, null, "正在准备分享…",
				false, cancelable);
	}

	public static void hideWeiXinLoadingDialog() {
		dismiss(mWeiXinLoadingDialog);
		mWeiXinLoadingDialog = null;
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
