/*
 * Broadcast receiver that finishes the activity it was built with. It checks no action, so any
 * broadcast it is registered for closes that screen.
 */
package com.calrinia.wtmbuyshop.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	private Activity mActivity;

	public MyReceiver(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.finish();
	}
}
