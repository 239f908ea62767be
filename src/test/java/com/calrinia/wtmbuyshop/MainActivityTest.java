package com.calrinia.wtmbuyshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calrinia.ariesfamily.R;
import com.sina.weibo.sdk.WeiboShareAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsTheShopWithClientsAndBridge() {
		start();
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.GONE, activity.mLayoutBottomBar.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.errorpage).getVisibility());
		assertEquals(activity.getString(R.string.server_url), web().getLastLoadedUrl());
		assertTrue(webView().getSettings().getJavaScriptEnabled());
		assertTrue(web().getWebViewClient() instanceof BaseActivity.MyWebClient);
		assertTrue(web().getWebChromeClient() instanceof BaseActivity.MyWebChromeClient);
		assertNotNull(web().getJavascriptInterface("app"));
		boolean weiboRegistered = false;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			weiboRegistered |= WeiboShareAPI.ACTION_REGISTER.equals(intent.getAction());
		}
		assertTrue(weiboRegistered);
	}

	@Test
	public void recreatedScreenLoadsTheFollowedLinkAgain() {
		start();
		web().getWebViewClient().shouldOverrideUrlLoading(webView(), "http://localhost/goods/1.html");
		controller.recreate();
		activity = controller.get();
		assertEquals("http://localhost/goods/1.html", web().getLastLoadedUrl());
	}
}
