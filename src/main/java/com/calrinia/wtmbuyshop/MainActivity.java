/*
 * Launcher screen that shows the shop site in a WebView and links page scripts to native features.
 * onCreate binds the bottom-bar buttons to this activity as their click listener and enables
 * JavaScript. It installs the BaseActivity web and chrome clients and registers JSBridge under the
 * name "app", all before the first load, so the first page can already reach the bridge. It then
 * loads mLoadUrl, or the server_url resource when that is null. Last, it posts an update check
 * whose positive answer lands in mAppUpdate.
 */
package com.calrinia.wtmbuyshop;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.calrinia.ariesfamily.R;
import com.calrinia.wtmbuyshop.http.HttpClient;
import com.calrinia.wtmbuyshop.json.AppUpdate;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views exist only after setContentView. Every button found here gets a listener below, so
		// an id missing from activity_main throws a NullPointerException.
		mWebView = findViewById(R.id.webview);
		mLayoutBottomBar = findViewById(R.id.layout_bottom_bar);
		mIvBack = findViewById(R.id.iv_back);
		mIvForWord = findViewById(R.id.iv_forward);
		mIvRefresh = findViewById(R.id.iv_refresh);
		mIvShare = findViewById(R.id.iv_share);
		mIvGone = findViewById(R.id.iv_gone);
		mIvBack.setOnClickListener(this);
		mIvForWord.setOnClickListener(this);
		mIvRefresh.setOnClickListener(this);
		mIvShare.setOnClickListener(this);

		// A JavaScript interface becomes visible to pages only on a later load, so the bridge is
		// registered before loadUrl.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.addJavascriptInterface(new JSBridge(), "app");
		// The resource fallback is the same base URL that HttpClient puts in front of its request
		// paths.
		mWebView.loadUrl(mLoadUrl != null ? mLoadUrl
				: getString(R.string.server_url));
		// The check runs asynchronously, so its reply can arrive after the first page has started
		// or finished loading.
		checkUpdate();
	}

	// 有新版本时记下，首个页面加载完后提示
	private void checkUpdate() {
		RequestParams params = new RequestParams();
		try {
			// If the package lookup fails, the request is still sent, just without a versionCode
			// parameter.
			params.put("versionCode", getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// A false success flag or a failed request leaves mAppUpdate unchanged.
		HttpClient.POST("/appUpdate/checkUpdate.html", params,
				new HttpClient.WtmHttpResponseHandler<AppUpdate>() {

					@Override
					public void onSuccessTrue(int statusCode, Header[] headers,
							AppUpdate o) {
						mAppUpdate = o;
					}
				});
	}

	// 页面js通过window.app调用，不在UI线程
	class JSBridge {

		@JavascriptInterface
		public void onGetData(String iconUrl, String title, String subtitle,
				String sharePageUrl) {
			// This runs on the WebView's bridge thread, so mCallback must cope with being called
			// off the UI thread.
			mCallback.onGetData(iconUrl, title, subtitle, sharePageUrl);
		}

		@JavascriptInterface
		public void openFileChooser(final String memberId) {
			// The activity's chooser works with views, so the call is moved to the main thread.
			// memberId is final so the Runnable can capture it.
			runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.this.openFileChooser(memberId);
				}
			});
		}
	}
}
