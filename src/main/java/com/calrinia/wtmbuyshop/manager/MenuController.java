/*
 * Puts an image button on top of the activity window's root view and takes it off again. Taps go
 * to the ClickListener given at construction. showMenu must run before hideWarning, which reads
 * the stored view's parent.
 */
package com.calrinia.wtmbuyshop.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrinia.ariesfamily.R;
import com.calrinia.wtmbuyshop.listener.ClickListener;

// 页面上方的悬浮菜单按钮
public class MenuController {

	private Activity mActivity;
	private ClickListener mListener;
	private ImageView mMenuView;

	public MenuController(Activity activity, ClickListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/**
	 * Each call builds and attaches a new view, and only the newest one is kept in mMenuView.
	 */
	public void showMenu() {
		// The decor view is a FrameLayout, so FrameLayout parameters with gravity place the button
		// at the right edge, vertically centred, above the page.
		mMenuView = new ImageView(mActivity);
		mMenuView.setImageResource(R.mipmap.icon_menu);
		mMenuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClick();
			}
		});
		((ViewGroup) mActivity.getWindow().getDecorView()).addView(mMenuView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
								| Gravity.CENTER_VERTICAL));
	}

	/**
	 * Precondition: showMenu has run and the view is still attached. Otherwise getParent() returns
	 * null and this call throws.
	 */
	public void hideWarning() {
		((ViewGroup) mMenuView.getParent()).removeView(mMenuView);
	}
}
