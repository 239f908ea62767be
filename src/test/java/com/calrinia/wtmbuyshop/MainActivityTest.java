/*
 * Robolectric tests that run MainActivity through its real lifecycle against a local ShopServer,
 * which listens on the port taken from server_url. Most tests call start, then drive the WebView
 * client, chrome client, JS bridge and dialogs, and read outcomes from shadows, started intents
 * and toasts. Server replies arrive on other threads, so waitFor keeps draining the main looper. A
 * content provider registered under "media" answers album lookups with galleryPath. Installed apps
 * and the OS release are faked through shadows to reach each sharing and upload branch.
 */
package com.calrinia.wtmbuyshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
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
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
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
		// Taking the port from the same server_url resource the app uses makes the app's requests
		// reach this server.
		if (server == null) {
			server = new ShopServer(URI.create(RuntimeEnvironment.getApplication()
					.getString(R.string.server_url)).getPort());
		}
	}

	void start() {
		// setup() runs create, start, resume and visible, so onCreate has loaded the first page
		// and sent the update check.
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

	/** Runs what other threads post to the main looper until done. */
	static boolean waitFor(BooleanSupplier done) {
		// At most 100 rounds of a 30 ms park, about 3 seconds in all. Each round drains the main
		// looper so callbacks posted by HTTP threads run. The final check is returned for the
		// caller to assert.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(30000000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * Registers a fake installed package with the given versionCode, so the share SDKs find WeChat
	 * or QQ present at that version.
	 */
	static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void startShowsTheShopWithClientsAndBridge() {
		start();
		// With no saved link, the first load is the server_url resource itself.
		assertEquals(activity.getString(R.string.server_url), web().getLastLoadedUrl());
		assertTrue(webView().getSettings().getJavaScriptEnabled());
		assertTrue(client() instanceof BaseActivity.MyWebClient);
		assertTrue(web().getWebChromeClient() instanceof BaseActivity.MyWebChromeClient);
		assertTrue(web().getJavascriptInterface("app") instanceof MainActivity.JSBridge);
		// The first broadcast sent during start must be the Weibo register action.
		assertEquals(WeiboShareAPI.ACTION_REGISTER, shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void recreatedScreenLoadsTheFollowedLinkAgain() {
		start();
		// Following a link is expected to be remembered, so recreation reloads that link instead
		// of the server root.
		client().shouldOverrideUrlLoading(webView(), "http://localhost/goods/1.html");
		controller.recreate();
		activity = controller.get();
		assertEquals("http://localhost/goods/1.html", web().getLastLoadedUrl());
	}

	@Test
	public void menuTogglesTheBarWhoseButtonsFollowTheHistory() {
		start();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The menu button is the last child added to the decor view.
		View menu = decor.getChildAt(decor.getChildCount() - 1);
		// Two history entries allow going back but not forward. The test treats a
		// StateListDrawable as a button's enabled look.
		web().pushEntryToHistory("http://localhost/a.html");
		web().pushEntryToHistory("http://localhost/b.html");
		menu.performClick();
		assertEquals(View.VISIBLE, activity.mLayoutBottomBar.getVisibility());
		assertTrue(activity.mIvBack.getDrawable() instanceof StateListDrawable);
		assertFalse(activity.mIvForWord.getDrawable() instanceof StateListDrawable);

		// After going back, back is no longer offered; forward appears once the page reports it
		// has finished.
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
		// Destroying the activity must detach the menu button from the decor view.
		controller.destroy();
		assertNull(menu.getParent());
	}

	@Test
	public void loadingDialogShowsWhileAPageLoads() {
		start();
		activity.mIvShare.setVisibility(View.VISIBLE);
		// Starting a load shows a ProgressDialog and hides the share button; finishing the load
		// closes the dialog.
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
		// A tel: link opens a CallDialog whose message ends with the number on its own line.
		// Confirming starts ACTION_CALL with the same URI.
		assertTrue(client().shouldOverrideUrlLoading(webView(), "tel:10086"));
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CallDialog);
		assertTrue(((TextView) call.findViewById(R.id.tv_message)).getText().toString().endsWith("\n10086"));
		call.findViewById(R.id.btn_confirm).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:10086", started.getDataString());

		// QQ chat links, download pages and .MP4 files are handed to other apps with the URL as
		// data, while a plain page stays in the WebView and returns false.
		for (String url : new String[] { "mqqwpa://im/chat?uin=1",
				"http://localhost/upload/system/download/d.html?id=1", "http://localhost/a.MP4" }) {
			assertTrue(client().shouldOverrideUrlLoading(webView(), url));
			assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		}
		assertFalse(client().shouldOverrideUrlLoading(webView(), "http://localhost/b.html"));
		// With checkActivities(true), an intent that no installed app resolves fails, so the QQ
		// link now only shows the not-installed toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client().shouldOverrideUrlLoading(webView(), "mqqwpa://im/chat?uin=1"));
		assertEquals("未安装QQ", toast());
	}

	@Test
	public void errorPageReloadsOnlyWithNetwork() {
		start();
		// A host lookup error replaces the WebView with the error page.
		client().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "down", "http://localhost/");
		View errorPage = activity.findViewById(R.id.errorpage);
		View reload = activity.findViewById(R.id.btn_network_error_reload);
		assertEquals(View.GONE, webView().getVisibility());

		ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, reload only shows a toast and the error page stays. With the
		// network restored, it shows the WebView and reloads exactly once.
		shadowOf(network).setActiveNetworkInfo(null);
		reload.performClick();
		assertEquals("网络不可用，请检查网络设置", toast());
		assertEquals(View.VISIBLE, errorPage.getVisibility());
		shadowOf(network).setActiveNetworkInfo(connected);
		reload.performClick();
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void finishBroadcastClosesTheScreen() {
		start();
		// The broadcast is delivered through the looper, so waitFor drains it until finish() has
		// run.
		activity.sendBroadcast(new Intent("com.calrinia.action.finish"));
		assertTrue(waitFor(activity::isFinishing));
	}

	// Sharing

	/** Starts on a page whose JavaScript handed its share data through the bridge. */
	void startOnSharePage(String iconUrl) {
		start();
		((MainActivity.JSBridge) web().getJavascriptInterface("app")).onGetData(iconUrl, "好货",
				"便宜", "http://localhost/goods.html");
		// Finishing the page after the bridge call is what makes the share button appear.
		client().onPageFinished(webView(), "http://localhost/goods.html");
	}

	void share(int target) {
		// Opens the share dialog, then clicks the given target inside it.
		activity.mIvShare.performClick();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
	}

	@Test
	public void shareButtonFollowsThePageShareData() {
		startOnSharePage(null);
		assertEquals(View.VISIBLE, activity.mIvShare.getVisibility());
		// Progress back at 0 followed by another page finish, with no bridge call, hides the share
		// button, and pressing it only shows a toast.
		web().getWebChromeClient().onProgressChanged(webView(), 0);
		client().onPageFinished(webView(), "http://localhost/b.html");
		assertEquals(View.GONE, activity.mIvShare.getVisibility());
		activity.mIvShare.performClick();
		assertEquals("暂无法分享", toast());
	}

	@Test
	public void sharesReachEachAppWithThePageData() {
		// This versionCode is accepted for timeline sharing; missingOrOldAppsRefuseTheShare uses
		// one less to get the refusal.
		install("com.tencent.mm", 553779201);
		install("com.tencent.mobileqq", 1);
		startOnSharePage(null);
		int[] targets = { R.id.layout_weixin, R.id.layout_weixinfriend, R.id.layout_QQ,
				R.id.layout_qzone, R.id.layout_sina };
		String[] apps = { "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq",
				"com.tencent.mobileqq", "com.sina.weibo" };
		// Each started intent must carry the page data plus a marker of its target: WeChat scene 0
		// or 1, QQ or Qzone target, or the Weibo image field.
		String[] marks = { "scene=0", "scene=1", "target=qq", "target=qzone", "image=android" };
		for (int i = 0; i < targets.length; i++) {
			share(targets[i]);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			String extras = sent.getExtras().toString();
			assertEquals(apps[i], sent.getPackage());
			assertTrue(extras, extras.contains("好货") && extras.contains("便宜")
					&& extras.contains("http://localhost/goods.html") && extras.contains(marks[i]));
		}
		// After the last share, the latest toast reports success.
		assertEquals(activity.getString(R.string.s_sharesuccess), toast());
		Dialog preparing = ShadowDialog.getLatestDialog();
		// Pausing and resuming must close the share-preparing dialog.
		controller.pause().resume();
		assertFalse(preparing.isShowing());
		// The QQ and Qzone shares each post a statistic, and the server records the channel names.
		assertTrue(waitFor(() -> server.statistics.containsAll(Arrays.asList("QQ", "Qzone"))));
	}

	@Test
	public void weChatShareCarriesThePageImage() {
		install("com.tencent.mm", 553779201);
		// A local image file serves as the share icon, so the WeChat share has to load it into the
		// thumbnail.
		startOnSharePage(Uri.fromFile(new File("src/main/res/mipmap/icon_menu.png").getAbsoluteFile()).toString());
		share(R.id.layout_weixin);
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		byte[] thumb = shadowOf(activity).getNextStartedActivity().getByteArrayExtra("thumbData");
		int pixel = BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(24, 24);
		// The thumbnail must stay under 33 KB and decode to an image whose pixel at (24, 24) has a
		// red channel above 80.
		assertTrue(thumb.length < 33 * 1024 && Color.red(pixel) > 80);
		controller.pause().resume();
	}

	@Test
	public void missingOrOldAppsRefuseTheShare() {
		// WeChat one version below the accepted one refuses timeline sharing with a toast. QQ is
		// not installed, so the QQ share fails without starting any activity.
		install("com.tencent.mm", 553779200);
		startOnSharePage(null);
		share(R.id.layout_weixinfriend);
		assertEquals("当前微信版本不支持朋友圈分享", toast());
		share(R.id.layout_QQ);
		assertEquals(activity.getString(R.string.s_sharefail), toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Once WeChat is removed, even chat sharing is refused.
		shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
		share(R.id.layout_weixin);
		assertEquals("未安装微信，无法分享", toast());
	}

	@Test
	public void weChatAnswerGivesItsToast() {
		start();
		// A new intent carrying the WeChat result code maps OK, user cancel and any other code
		// (here -1) to the success, cancel and failure toasts.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, -1 };
		int[] toasts = { R.string.s_sharesuccess, R.string.s_sharecancel, R.string.s_sharefail };
		for (int i = 0; i < codes.length; i++) {
			controller.newIntent(new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, codes[i]));
			assertEquals(activity.getString(toasts[i]), toast());
		}
	}

	// Photo picking for web forms, head image upload

	String galleryPath;

	/** The media provider: the album's row, the camera file's scan. */
	@Before
	public void registerMediaProvider() {
		ContentProvider media = new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				// Whatever the URI or selection, the answer is one row carrying galleryPath.
				MatrixCursor row = new MatrixCursor(columns);
				row.addRow(new Object[] { galleryPath });
				return row;
			}

			// An empty bundle is enough as the reply to a call.
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				return new Bundle();
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	void pickFromAlbum(String path) {
		galleryPath = path;
		// Answers the pending picker intent with an album URI, which the activity resolves to
		// galleryPath through the provider above.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	void choose(int source) {
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		// Idling runs the work the click posts, so the picker intent has been started before the
		// caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webFileChooserAnswersThePageWithTheFileOrNull() {
		// Mounted storage lets the camera choice go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		BaseActivity.MyWebChromeClient chrome = (BaseActivity.MyWebChromeClient) web().getWebChromeClient();
		List<Uri> answers = new ArrayList<>();
		// "a.JPG" is accepted despite its upper-case extension, while "b.gif" is rejected with a
		// toast and answers null.
		for (String path : new String[] { "/sdcard/a.JPG", "/sdcard/b.gif" }) {
			chrome.openFileChooser(answers::add, "image/*");
			choose(R.id.btn_photo);
			pickFromAlbum(path);
		}
		assertEquals("上传的图片仅支持png或jpg格式", toast());
		chrome.openFileChooser(answers::add, "image/*");
		choose(R.id.btn_camera);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		chrome.openFileChooser(answers::add, "image/*");
		choose(R.id.btn_camera);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		chrome.openFileChooser(answers::add, "image/*");
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the camera result with RESULT_OK yields a file, the third answer, and that file
		// must now exist. The rest are the album file, then null for the gif, the cancelled camera
		// and the cancelled dialog.
		assertTrue(new File(answers.remove(2).getPath()).exists());
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/a.JPG"), null, null, null), answers);

		// With storage removed, the camera choice only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chrome.openFileChooser(answers::add, "image/*");
		choose(R.id.btn_camera);
		assertEquals(activity.getString(R.string.s_sdcard_unavalible), toast());
	}

	@Test
	public void headImageUploadOnAndroid442HandsThePageTheUrl() throws Exception {
		// On release 4.4.2 the bridge's chooser uploads the picked file and gives the page its
		// address through a javascript: URL.
		ShadowBuild.setVersionRelease("4.4.2");
		start();
		MainActivity.JSBridge bridge = (MainActivity.JSBridge) web().getJavascriptInterface("app");
		File head = new File("src/main/res/mipmap/ic_launcher.png");
		bridge.openFileChooser("m42");
		choose(R.id.btn_photo);
		pickFromAlbum(head.getPath());
		assertTrue(waitFor(() -> web().getLastLoadedUrl().startsWith("javascript:getHeadImgUrl('")));
		// The address is the first quoted argument. It must contain the member id and serve back
		// the same bytes as the picked file.
		String url = web().getLastLoadedUrl().split("'")[1];
		assertTrue(url.contains("/upload/m42_"));
		assertArrayEquals(Files.readAllBytes(head.toPath()), new URL(url).openStream().readAllBytes());

		bridge.openFileChooser("m42");
		choose(R.id.btn_photo);
		// An empty file makes the upload fail with a toast.
		pickFromAlbum(File.createTempFile("empty", ".png").getPath());
		assertTrue(waitFor(() -> "头像上传失败".equals(toast())));
	}

	// Update prompt

	@Test
	public void newerVersionIsOfferedOnceAfterTheFirstPage() {
		start();
		// The update reply arrives asynchronously, so the test waits for mAppUpdate before
		// finishing pages.
		assertTrue(waitFor(() -> activity.mAppUpdate != null));
		client().onPageFinished(webView(), activity.getString(R.string.server_url));
		client().onPageFinished(webView(), activity.getString(R.string.server_url));
		// Two finished loads of the root page still show the update dialog only once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof UpdateDialog);
		assertEquals("升级版本：1.1", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
		update.findViewById(R.id.btn_confirm).performClick();
		// Confirming opens the download address from the reply.
		assertEquals("http://localhost:8090/download/shop.apk",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noUpdateDialogWithoutNewerVersionOrAfterALink() {
		start();
		assertTrue(waitFor(() -> activity.mAppUpdate != null));
		// Once a link has been followed, finishing that page brings no prompt.
		client().shouldOverrideUrlLoading(webView(), "http://localhost/b.html");
		client().onPageFinished(webView(), "http://localhost/b.html");
		// A new activity with installed versionCode 2 is expected to get no newer version.
		// waitFor(() -> false) spends its full wait so that reply has arrived.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		start();
		waitFor(() -> false);
		client().onPageFinished(webView(), activity.getString(R.string.server_url));
		// Neither case may show any dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
