/*
 * Static helpers with no state: checks on storage, OS release and connectivity, plus a posted
 * share statistic whose reply is ignored.
 */
package com.calrinia.wtmbuyshop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.calrinia.ariesfamily.R;
import com.calrinia.wtmbuyshop.http.HttpClient;
import com.loopj.android.http.RequestParams;

public class Util {

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String getCachePath(Context context) {
		// Precondition: external storage is available. getExternalCacheDir returns null otherwise,
		// and getPath then throws.
		return context.getExternalCacheDir().getPath();
	}

	public static boolean isAndroid4_4_2() {
		// Exact match on the release string: "4.4.2" gives true, while "4.4.4" or "4.4" gives
		// false.
		return "4.4.2".equals(Build.VERSION.RELEASE);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable. A network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}

	// id: 分享dialog中QQ或QQ空间的id
	public static void sendStatisticInfo(Context context, int id) {
		RequestParams params = new RequestParams();
		// Any id other than layout_QQ is reported as "Qzone".
		params.put("channel", id == R.id.layout_QQ ? "QQ" : "Qzone");
		// The empty Object handler ignores the reply, but it still has to be an anonymous subclass
		// so the handler can look up its type argument.
		HttpClient.POST("/share/statistic.html", params,
				new HttpClient.WtmHttpResponseHandler<Object>() {
				});
	}
}
