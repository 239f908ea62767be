/*
 * Static wrapper over one shared AsyncHttpClient that posts form parameters to paths under the
 * server_url resource. init must run first; otherwise the base is null and every URL starts with
 * "null". Each reply goes through WtmHttpResponseHandler. It parses the body once into a JSON
 * tree, reads the shared success and errorType fields, and maps the same tree onto the handler's
 * type argument. It then routes the result to onSuccessTrue, onSuccessFalse or onFailed.
 */
package com.calrinia.wtmbuyshop.http;

import android.content.Context;

import com.calrinia.ariesfamily.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

public class HttpClient {

	private static AsyncHttpClient mClient = new AsyncHttpClient();
	private static Gson mGson = new Gson();
	private static String mServerUrl;

	public static void init(Context context) {
		mServerUrl = context.getString(R.string.server_url);
	}

	public static void POST(String path, RequestParams params,
			WtmHttpResponseHandler<?> handler) {
		// The path is appended by plain concatenation, so callers pass it with its leading slash.
		mClient.post(mServerUrl + path, params, handler);
	}

	/**
	 * Envelope read from every reply. A missing success field stays false, so the reply counts as
	 * unsuccessful.
	 */
	private static class Answer {
		boolean success;
		String errorType;
	}

	// 把服务器返回的json转为T，按其success字段回调
	public static abstract class WtmHttpResponseHandler<T> extends
			AsyncHttpResponseHandler {

		/**
		 * No-op defaults, so subclasses override only the outcomes they care about.
		 */
		public void onSuccessTrue(int statusCode, Header[] headers, T o) {
		}

		public void onSuccessFalse(int statusCode, Header[] headers,
				String errorType, T o) {
		}

		public void onFailed(int statusCode, Header[] headers,
				byte[] responseBytes, Throwable throwable) {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBytes) {
			T o;
			Answer answer;
			try {
				// The body is always decoded as UTF-8. A null body throws here and, like any parse
				// error, ends in onFailed.
				JsonElement tree = JsonParser.parseString(new String(responseBytes, StandardCharsets.UTF_8));
				answer = mGson.fromJson(tree, Answer.class);
				// A body that is the JSON literal null yields a null Answer. Throwing turns it
				// into an ordinary parse failure.
				if (answer == null) {
					throw new JsonParseException("empty answer");
				}
				// The target type is the subclass's fixed type argument. For new
				// WtmHttpResponseHandler<AppUpdate>() {} this is AppUpdate. Without such a
				// subclass the cast throws ClassCastException, which the catch also routes to
				// onFailed.
				o = mGson.fromJson(tree, ((ParameterizedType) getClass()
						.getGenericSuperclass()).getActualTypeArguments()[0]);
			} catch (RuntimeException e) {
				// Gson errors and the cast failure all land here, so a bad body never reaches the
				// success hooks.
				onFailed(statusCode, headers, responseBytes, e);
				return;
			}
			// o is passed on both branches, so an unsuccessful answer can still carry payload
			// fields.
			if (answer.success) {
				onSuccessTrue(statusCode, headers, o);
			} else {
				onSuccessFalse(statusCode, headers,
						answer.errorType, o);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBytes, Throwable throwable) {
			// HTTP error statuses and transport failures share the same hook as parse failures.
			onFailed(statusCode, headers, responseBytes, throwable);
		}
	}
}
