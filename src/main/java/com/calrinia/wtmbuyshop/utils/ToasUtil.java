/*
 * Static toast helper bound to the one Context given to init, which MyApplication passes at start.
 * init must run before any show method.
 */
package com.calrinia.wtmbuyshop.utils;

import android.content.Context;
import android.widget.Toast;

public class ToasUtil {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	public static void showLong(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	public static void showLong(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	public static void showShort(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
