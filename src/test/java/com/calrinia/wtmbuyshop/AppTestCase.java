package com.calrinia.wtmbuyshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.calrinia.ariesfamily.R;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import shop.ShopServer;

/** Starts the server stand-in where server_url points, and the launcher activity as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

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

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	ShadowWebView web() {
		return shadowOf(activity.mWebView);
	}

	WebView webView() {
		return activity.mWebView;
	}

	/** Waits for an answer from another thread, running what it posts to the main looper. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}
}
