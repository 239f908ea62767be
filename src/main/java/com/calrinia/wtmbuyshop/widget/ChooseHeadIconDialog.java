/*
 * Dialog with two buttons for choosing an image source. Each setter attaches the caller's listener
 * to its button, replacing any earlier one.
 */
package com.calrinia.wtmbuyshop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.calrinia.ariesfamily.R;

public class ChooseHeadIconDialog extends Dialog {

	public ChooseHeadIconDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_choose_head_icon);
	}

	public void setOnPhotoClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_photo).setOnClickListener(listener);
	}

	public void setOnCameraClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_camera).setOnClickListener(listener);
	}
}
