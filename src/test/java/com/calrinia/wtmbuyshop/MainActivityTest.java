package com.calrinia.wtmbuyshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calrinia.ariesfamily.R;
import com.calrinia.wtmbuyshop.widget.CallDialog;
import com.calrinia.wtmbuyshop.widget.UpdateDialog;
import com.sina.weibo.sdk.WeiboShareAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import shop.ShopServer;

/** The launcher activity as the app starts it, with the server stand-in where server_url points. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static ShopServer server;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new ShopServer(URI.create(RuntimeEnvironment.getApplication()
					.getString(R.string.server_url)).getPort());
		}
	}

	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	ShadowWebView web() {
		return shadowOf(activity.mWebView);
	}

	WebView webView() {
		return activity.mWebView;
	}

	WebViewClient client() {
		return web().getWebViewClient();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for an answer from another thread, running what it posts to the main looper. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	// Start, floating menu, bottom bar, loading, links, error page, finish

	@Test
	public void startShowsTheShopWithClientsAndBridge() {
		start();
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.GONE, activity.mLayoutBottomBar.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.errorpage).getVisibility());
		assertEquals(activity.getString(R.string.server_url), web().getLastLoadedUrl());
		assertTrue(webView().getSettings().getJavaScriptEnabled());
		assertTrue(client() instanceof BaseActivity.MyWebClient);
		assertTrue(web().getWebChromeClient() instanceof BaseActivity.MyWebChromeClient);
		assertTrue(web().getJavascriptInterface("app") instanceof MainActivity.JSBridge);
		assertEquals(WeiboShareAPI.ACTION_REGISTER, shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void recreatedScreenLoadsTheFollowedLinkAgain() {
		start();
		client().shouldOverrideUrlLoading(webView(), "http://localhost/goods/1.html");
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
		client().onPageFinished(webView(), "http://localhost/a.html");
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
		client().onPageStarted(webView(), "http://localhost/a.html", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		assertEquals(View.GONE, activity.mIvShare.getVisibility());
		client().onPageFinished(webView(), "http://localhost/a.html");
		assertFalse(loading.isShowing());
	}

	@Test
	public void linksGoToCallDialogOrOutsideAppsOrStay() {
		start();
		assertTrue(client().shouldOverrideUrlLoading(webView(), "tel:10086"));
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CallDialog);
		assertTrue(((TextView) call.findViewById(R.id.tv_message)).getText().toString().endsWith("\n10086"));
		call.findViewById(R.id.btn_confirm).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:10086", started.getDataString());

		for (String url : new String[] { "mqqwpa://im/chat?uin=1",
				"http://localhost/upload/system/download/d.html?id=1", "http://localhost/a.MP4" }) {
			assertTrue(client().shouldOverrideUrlLoading(webView(), url));
			assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		}
		assertFalse(client().shouldOverrideUrlLoading(webView(), "http://localhost/b.html"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client().shouldOverrideUrlLoading(webView(), "mqqwpa://im/chat?uin=1"));
		assertEquals("未安装QQ", toast());
	}

	@Test
	public void errorPageReloadsOnlyWithNetwork() {
		start();
		client().onReceivedError(webView(), -2, "down", "http://localhost/");
		View errorPage = activity.findViewById(R.id.errorpage);
		View reload = activity.findViewById(R.id.btn_network_error_reload);
		assertEquals(View.VISIBLE, errorPage.getVisibility());
		assertEquals(View.GONE, webView().getVisibility());

		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		reload.performClick();
		assertEquals("网络不可用，请检查网络设置", toast());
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

	// Sharing

	/** Starts on a page whose JavaScript handed its share data through the bridge. */
	void startOnSharePage(String iconUrl) {
		start();
		((MainActivity.JSBridge) web().getJavascriptInterface("app")).onGetData(iconUrl, "好货",
				"便宜", "http://localhost/goods.html");
		client().onPageFinished(webView(), "http://localhost/goods.html");
	}

	void share(int target) {
		activity.mIvShare.performClick();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
	}

	@Test
	public void shareButtonFollowsThePageShareData() {
		startOnSharePage(null);
		assertEquals(View.VISIBLE, activity.mIvShare.getVisibility());
		web().getWebChromeClient().onProgressChanged(webView(), 0);
		client().onPageFinished(webView(), "http://localhost/b.html");
		assertEquals(View.GONE, activity.mIvShare.getVisibility());
		activity.mIvShare.performClick();
		assertEquals("暂无法分享", toast());
	}

	@Test
	public void sharesReachEachAppWithThePageData() throws Exception {
		install("com.tencent.mm", 553779201);
		install("com.tencent.mobileqq", 1);
		startOnSharePage(null);
		int[] targets = { R.id.layout_weixin, R.id.layout_weixinfriend, R.id.layout_QQ,
				R.id.layout_qzone, R.id.layout_sina };
		String[] apps = { "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq",
				"com.tencent.mobileqq", "com.sina.weibo" };
		String[] marks = { "scene=0", "scene=1", "target=qq", "target=qzone", "image=android" };
		for (int i = 0; i < targets.length; i++) {
			share(targets[i]);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			String extras = sent.getExtras().toString();
			assertEquals(apps[i], sent.getPackage());
			assertTrue(extras, extras.contains("好货") && extras.contains("便宜")
					&& extras.contains("http://localhost/goods.html") && extras.contains(marks[i]));
		}
		assertEquals(activity.getString(R.string.s_sharesuccess), toast());
		Dialog preparing = ShadowDialog.getLatestDialog();
		controller.pause().resume();
		assertFalse(preparing.isShowing());
		assertTrue(waitFor(() -> server.statistics.containsAll(Arrays.asList("QQ", "Qzone"))));
	}

	@Test
	public void weChatShareCarriesThePageImageElseTheLauncherIcon() throws Exception {
		install("com.tencent.mm", 553779201);
		startOnSharePage(null);
		share(R.id.layout_weixin);
		byte[] launcher = shadowOf(activity).getNextStartedActivity().getByteArrayExtra("thumbData");
		File image = new File("src/main/res/mipmap/icon_menu.png");
		startOnSharePage(Uri.fromFile(image.getAbsoluteFile()).toString());
		share(R.id.layout_weixin);
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		byte[] thumb = shadowOf(activity).getNextStartedActivity().getByteArrayExtra("thumbData");
		assertTrue(thumb.length > 0 && thumb.length < 33 * 1024 && !Arrays.equals(launcher, thumb));
		controller.pause().resume();
	}

	@Test
	public void missingOrOldAppsRefuseTheShare() {
		install("com.tencent.mm", 553779200);
		startOnSharePage(null);
		share(R.id.layout_weixinfriend);
		assertEquals("当前微信版本不支持朋友圈分享", toast());
		share(R.id.layout_QQ);
		assertEquals(activity.getString(R.string.s_sharefail), toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
		share(R.id.layout_weixin);
		assertEquals("未安装微信，无法分享", toast());
	}

	@Test
	public void weChatAnswerGivesItsToast() {
		start();
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, -1 };
		int[] toasts = { R.string.s_sharesuccess, R.string.s_sharecancel, R.string.s_sharefail };
		for (int i = 0; i < codes.length; i++) {
			controller.newIntent(new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, codes[i]));
			assertEquals(activity.getString(toasts[i]), toast());
		}
	}
}
