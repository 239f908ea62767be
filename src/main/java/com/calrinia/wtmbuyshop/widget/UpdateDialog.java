/*
 * CallDialog on the update layout, which must also contain the message, confirm and cancel ids. It
 * adds setters for the version text and the size text.
 */
package com.calrinia.wtmbuyshop.widget;

import android.content.Context;
import android.widget.TextView;

import com.calrinia.ariesfamily.R;

public class UpdateDialog extends CallDialog {

	public UpdateDialog(Context context) {
		super(context, R.layout.dialog_update);
	}

	public void setVersionName(String versionName) {
		((TextView) findViewById(R.id.tv_version)).setText(versionName);
	}

	public void setApkSize(String apkSize) {
		((TextView) findViewById(R.id.tv_size)).setText(apkSize);
	}
}
