package com.calrinia.wtmbuyshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrinia.ariesfamily.R;
import com.calrinia.wtmbuyshop.widget.CallDialog;
import com.sina.weibo.sdk.WeiboShareAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	@Test
	public void menuTogglesTheBarWhoseButtonsFollowTheHistory() {
		start();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View menu = decor.getChildAt(decor.getChildCount() - 1);
		web().pushEntryToHistory("http://localhost/a.html");
		web().pushEntryToHistory("http://localhost/b.html");
		menu.performClick();
		assertEquals(View.VISIBLE, activity.mLayoutBottomBar.getVisibility());
		assertTrue(activity.mIvBack.getDrawable() instanceof StateListDrawable);
		assertFalse(activity.mIvForWord.getDrawable() instanceof StateListDrawable);

		activity.mIvBack.performClick();
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(activity.mIvBack.getDrawable() instanceof StateListDrawable);
		web().getWebViewClient().onPageFinished(webView(), "http://localhost/a.html");
		assertTrue(activity.mIvForWord.getDrawable() instanceof StateListDrawable);
		activity.mIvForWord.performClick();
		assertEquals(1, web().getGoForwardInvocations());
		assertFalse(activity.mIvForWord.getDrawable() instanceof StateListDrawable);
		activity.mIvRefresh.performClick();
		assertEquals(1, web().getReloadInvocations());

		menu.performClick();
		assertEquals(View.GONE, activity.mLayoutBottomBar.getVisibility());
		controller.destroy();
		assertNull(menu.getParent());
	}

	@Test
	public void loadingDialogShowsWhileAPageLoads() {
		start();
		activity.mIvShare.setVisibility(View.VISIBLE);
		web().getWebViewClient().onPageStarted(webView(), "http://localhost/a.html", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		assertEquals(View.GONE, activity.mIvShare.getVisibility());
		web().getWebViewClient().onPageFinished(webView(), "http://localhost/a.html");
		assertFalse(loading.isShowing());
	}

	@Test
	public void linksGoToCallDialogOrOutsideAppsOrStay() {
		start();
		WebViewClient client = web().getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView(), "tel:10086"));
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CallDialog);
		assertTrue(((TextView) call.findViewById(R.id.tv_message)).getText().toString().endsWith("\n10086"));
		call.findViewById(R.id.btn_confirm).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:10086", started.getDataString());

		for (String url : new String[] { "mqqwpa://im/chat?uin=1",
				"http://localhost/upload/system/download/d.html?id=1", "http://localhost/a.MP4" }) {
			assertTrue(client.shouldOverrideUrlLoading(webView(), url));
			assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		}
		assertFalse(client.shouldOverrideUrlLoading(webView(), "http://localhost/b.html"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView(), "mqqwpa://im/chat?uin=1"));
		assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorPageReloadsOnlyWithNetwork() {
		start();
		web().getWebViewClient().onReceivedError(webView(), -2, "down", "http://localhost/");
		View errorPage = activity.findViewById(R.id.errorpage);
		View reload = activity.findViewById(R.id.btn_network_error_reload);
		assertEquals(View.VISIBLE, errorPage.getVisibility());
		assertEquals(View.GONE, webView().getVisibility());

		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		reload.performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, errorPage.getVisibility());
		shadowOf(network).setActiveNetworkInfo(connected);
		reload.performClick();
		assertEquals(View.GONE, errorPage.getVisibility());
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void finishBroadcastClosesTheScreen() {
		start();
		activity.sendBroadcast(new Intent("com.calrinia.action.finish"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
