/*
 * Confirm-and-cancel dialog whose layout must contain tv_message, btn_confirm and btn_cancel. Each
 * setter looks its view up again and replaces that view's listener. The dialog does not dismiss
 * itself, so the listeners must do it.
 */
package com.calrinia.wtmbuyshop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calrinia.ariesfamily.R;

public class CallDialog extends Dialog {

	public CallDialog(Context context) {
		this(context, R.layout.dialog_call);
	}

	/**
	 * Subclasses such as UpdateDialog pass their own layout, which must keep the same three ids.
	 */
	protected CallDialog(Context context, int layoutResId) {
		super(context);
		setContentView(layoutResId);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.tv_message)).setText(message);
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_confirm).setOnClickListener(listener);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}
}
