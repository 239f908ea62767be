/*
 * Hosts a WebView page and adds native features around it: a bottom navigation bar, a share flow,
 * picture picking for page file inputs, avatar upload, an update prompt and an error page. The
 * page supplies its share data through mCallback. The page clients use that data to show or hide
 * the share button. A share click is then routed through onClick and shareEventClick to a platform
 * SDK, with an image loaded and compressed first for WeChat and Weibo. Picture picking starts from
 * either openFileChooser path, goes through the album or camera intents, and ends in
 * onActivityResult. From there the result is uploaded to the server or handed back to the page's
 * pending file callback. mWebView, mLayoutBottomBar and the bottom-bar image views are assigned
 * nowhere in this class, so they must be set before the handlers that use them run.
 */
package com.calrinia.wtmbuyshop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.calrinia.ariesfamily.R;
import com.calrinia.wtmbuyshop.http.HttpClient;
import com.calrinia.wtmbuyshop.json.AppHeadUpload;
import com.calrinia.wtmbuyshop.json.AppUpdate;
import com.calrinia.wtmbuyshop.listener.ClickListener;
import com.calrinia.wtmbuyshop.listener.JSShareCallback;
import com.calrinia.wtmbuyshop.manager.MenuController;
import com.calrinia.wtmbuyshop.model.ShareContent;
import com.calrinia.wtmbuyshop.receiver.MyReceiver;
import com.calrinia.wtmbuyshop.utils.ImageUtil;
import com.calrinia.wtmbuyshop.utils.LoadingUtil;
import com.calrinia.wtmbuyshop.utils.QQShareUtil;
import com.calrinia.wtmbuyshop.utils.ToasUtil;
import com.calrinia.wtmbuyshop.utils.Util;
import com.calrinia.wtmbuyshop.utils.WXApiUtil;
import com.calrinia.wtmbuyshop.utils.WeiboShareApi;
import com.calrinia.wtmbuyshop.widget.CallDialog;
import com.calrinia.wtmbuyshop.widget.ChooseHeadIconDialog;
import com.calrinia.wtmbuyshop.widget.ShareDialog;
import com.calrinia.wtmbuyshop.widget.UpdateDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

public class BaseActivity extends Activity implements OnClickListener {

	/**
	 * The page that navigation, the error page, the share-state refresh and the avatar JavaScript
	 * callback all act on.
	 */
	public WebView mWebView;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int RESULT_PHOTOCAMERA = 21;
	public static final int RESULT_PHOTOALBUM = 22;
	/**
	 * Pending upload callback from the WebView file chooser. It is static, so it is shared by
	 * every instance of this activity. setValueCallback answers it once with a Uri or null and
	 * then clears it.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	/**
	 * Member id sent with the avatar upload; set only by openFileChooser(String).
	 */
	private String mMemberId = "";
	/**
	 * Path of the file the camera writes to. It is saved in onSaveInstanceState and restored in
	 * onCreate, so the camera result can still find the file if the activity is recreated while
	 * the camera runs.
	 */
	private String headPath = "";
	private static final int REQUESTCODE_TO_CLIP = 2;

	private ChooseHeadIconDialog mDialogChoose;
	private ShareDialog mShareDialog;
	private MenuController mMenuController;

	/**
	 * True when the picker dialog closed because the user chose album or camera, so the dismiss
	 * listener knows not to cancel the pending upload callback.
	 */
	private boolean isClickToDialogDismiss = false;// 标记点击dialog时关闭

	/**
	 * Keeps the update prompt to at most one showing per activity instance.
	 */
	private boolean isUpdateDialogShowed = false; // 标记已经弹出过更新

	public AppUpdate mAppUpdate;

	public View mLayoutBottomBar; // 底部导航条布局
	public boolean isNeedShowBottomBar = false; // 标记是否展示底部导航条
	public ImageView mIvBack, mIvForWord, mIvRefresh, mIvGone, mIvShare; // 底部返回、前进、分享按钮和bitmap加载view

	/**
	 * The share fields are filled by page JavaScript through mCallback and cleared when a new page
	 * starts loading. mLoadUrl holds the last URL seen by shouldOverrideUrlLoading.
	 */
	public String mShareUrl, mTitle, mContent, mImageUrl, mLoadUrl;
	private MyReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WeiboShareApi.getInstance(this).registerApp();// 注册到新浪
		// Restores the camera path and last URL written by onSaveInstanceState.
		if (savedInstanceState != null) {
			headPath = savedInstanceState.getString("headPath");
			mLoadUrl = savedInstanceState.getString("loadurl");
		}
		register();
		initMenuController();
	}

	/**
	 * Each menu click flips isNeedShowBottomBar. When the bar becomes visible, the back and
	 * forward icons are set from the WebView history; when it is hidden, the icons are left as
	 * they are.
	 */
	private void initMenuController() {
		mMenuController = new MenuController(this,
				new ClickListener() {
					@Override
					public void onClick() {
						isNeedShowBottomBar = !isNeedShowBottomBar;
						if (isNeedShowBottomBar) {
							mLayoutBottomBar.setVisibility(View.VISIBLE);
							if (mWebView != null && mWebView.canGoBack()) {
								mIvBack.setImageResource(R.drawable.selector_back_press);
							} else {
								mIvBack.setImageResource(R.mipmap.icon_back);
							}
							if (mWebView != null && mWebView.canGoForward()) {
								mIvForWord
										.setImageResource(R.drawable.selector_forward_press);
							} else {
								mIvForWord
										.setImageResource(R.mipmap.icon_forward);
							}
						} else {
							mLayoutBottomBar.setVisibility(View.GONE);
						}

					}
				});
		// The menu is shown right away during onCreate, so mLayoutBottomBar and the bar image
		// views must exist before the first menu click.
		mMenuController.showMenu();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which the WeChat handler reads the
		// share result from.
		setIntent(intent);
		WXApiUtil.getIntance(this).setWXEventHandler(getIntent(),
				iwxapiEventHandler);
	}

	private IWXAPIEventHandler iwxapiEventHandler = new IWXAPIEventHandler() {

		@Override
		public void onReq(BaseReq req) {
			switch (req.getType()) {
			default:
				break;
			}
		}

		@Override
		public void onResp(BaseResp resp) {

			int result = 0;

			// ERR_AUTH_DENIED and every unlisted error code all map to the same failure message.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.s_sharesuccess;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.s_sharecancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.s_sharefail;
				break;
			default:
				result = R.string.s_sharefail;
				break;
			}
			ToasUtil.showLong(result);
		}
	};

	/**
	 * 注册广播
	 * */
	private void register() {
		// Unregistering first means a repeated call leaves only one receiver registered for the
		// finish action.
		unregistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calrinia.action.finish");
		receiver = new MyReceiver(this);
		registerReceiver(receiver, filter);

	}

	private void unregistReceiver() {
		// The null check prevents a second unregister, which Android rejects with
		// IllegalArgumentException.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

	}

	@Override
	protected void onDestroy() {
		unregistReceiver();
		if (mMenuController != null) {
			mMenuController.hideWarning();
			mMenuController = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the three navigation buttons are handled here. Every other id, including the share
		// button and the share dialog entries that register this activity as listener, falls
		// through to shareEventClick.
		switch (v.getId()) {
		case R.id.iv_back:
			hideErrorPage();
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
				// After stepping back to the first history entry, the back icon switches to its
				// plain image.
				if (!mWebView.canGoBack()) {
					mIvBack.setImageResource(R.mipmap.icon_back);
				}

			}
			break;
		case R.id.iv_refresh:
			hideErrorPage();
			if (mWebView != null) {
				// 重新加载
				mWebView.reload();
			}
			break;
		case R.id.iv_forward:
			hideErrorPage();
			if (mWebView != null && mWebView.canGoForward()) {
				mWebView.goForward();
				if (!mWebView.canGoForward()) {
					mIvForWord.setImageResource(R.mipmap.icon_forward);
				}
			}
			break;
		default:
			shareEventClick(v);
			break;
		}

	}

	/**
	 * 分享相关事件时间，和@onClick方法相区别
	 * 
	 * @param v
	 */
	private void shareEventClick(View v) {
		// A blank share URL stops every share id here, including the dialog's cancel button.
		if (mShareUrl == null || TextUtils.isEmpty(mShareUrl.trim())) {
			ToasUtil.showLong("暂无法分享");
			return;
		}
		switch (v.getId()) {
		case R.id.iv_share:
			// The dialog is built once and reused, with this activity as the listener for every
			// entry.
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(this);
				mShareDialog.setOnWeixinClickListener(this);
				mShareDialog.setOnWeixinFriendClickListener(this);
				mShareDialog.setOnQQClickListener(this);
				mShareDialog.setOnQzoneClickListener(this);
				mShareDialog.setOnSinaClickListener(this);
				mShareDialog.setOnCancelClickListener(this);
			}
			mShareDialog.show();
			break;
		case R.id.layout_weixin:
			// The dialog is dismissed before the install check, so it closes even when WeChat is
			// missing.
			mShareDialog.dismiss();
			if (!WXApiUtil.getIntance(this).getWxApi().isWXAppInstalled()) {
				ToasUtil.showShort("未安装微信，无法分享");
				return;
			}
			loadImageToShare(R.id.layout_weixin);

			break;
		case R.id.layout_weixinfriend:
			mShareDialog.dismiss();
			if (!WXApiUtil.getIntance(this).getWxApi().isWXAppInstalled()) {
				ToasUtil.showShort("未安装微信，无法分享");
				return;
			}
			int wxSdkVersion = WXApiUtil.getIntance(this).getWxApi()
					.getWXAppSupportAPI();
			// 低于此版本的微信不支持朋友圈分享
			if (wxSdkVersion < 553779201) {
				ToasUtil.showLong("当前微信版本不支持朋友圈分享");
				return;
			}
			loadImageToShare(R.id.layout_weixinfriend);
			break;
		case R.id.layout_QQ:
			mShareDialog.dismiss();
			// The QQ and Qzone paths skip image loading. They pass the image URL inside the share
			// content, and MyIUiListener reports the result.
			QQShareUtil.getInstance(this).shareToQQ(getShareContent(),
					new MyIUiListener(R.id.layout_QQ));
			break;
		case R.id.layout_qzone:
			mShareDialog.dismiss();
			QQShareUtil.getInstance(this).shareToQzone(getShareContent(),
					new MyIUiListener(R.id.layout_qzone));
			break;
		case R.id.layout_sina:
			mShareDialog.dismiss();
			// The Weibo app is registered again right before sharing, in addition to the
			// registration in onCreate.
			WeiboShareApi.getInstance(this).registerApp();
			loadImageToShare(R.id.layout_sina);
			break;
		case R.id.btn_share_cancel:
			mShareDialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 加载图片进行分享最终调用的方法
	 * 
	 * @param id
	 *            标示着是那种分享
	 */
	private void loadImageToShare(final int id) {

		// This loading dialog is hidden in onResume, when the activity comes back from the share
		// app.
		LoadingUtil.showWeiXinLoadingDialog(this, true);
		final ShareContent content = getShareContent();
		// The target view for the image loader, reusing mIvGone when available.
		ImageView imageView = null;
		if (mIvGone == null) {
			imageView = new ImageView(this);
		} else {
			imageView = mIvGone;
		}

		// With no image URL, shareWithBitmap falls back to the launcher icon.
		if (mImageUrl == null || TextUtils.isEmpty(mImageUrl.trim())) {
			shareWithBitmap(content, null, id);
		} else {
			ImageUtil.getInstance().displayImageWithListener(imageView,
					mImageUrl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							shareWithBitmap(content, null, id);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							Bitmap realImage = null;
							if (loadedImage != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The loop recompresses from quality 100 downward in steps of 5
								// until the JPEG is at most 32 KB by integer division. For
								// example, 33791 bytes gives 32 and passes, while 33792 bytes
								// gives 33 and loops. The first pass repeats quality 100 and the
								// lowest quality tried is 5, so when quality reaches 0 the loop
								// stops even if the data is still larger.
								int quality = 100;
								loadedImage.compress(Bitmap.CompressFormat.JPEG,
										quality, baos);
								while (baos.toByteArray().length / 1024 > 32) {
									if (quality <= 0) {
										break;
									}
									baos.reset();
									loadedImage.compress(Bitmap.CompressFormat.JPEG,
											quality, baos);
									quality -= 5;
								}
								ByteArrayInputStream isBm = new ByteArrayInputStream(
										baos.toByteArray());
								// Decoding the compressed bytes gives a bitmap that carries the
								// reduced JPEG data for sharing.
								realImage = BitmapFactory.decodeStream(isBm,
										null, null);
								shareWithBitmap(content, realImage, id);
							} else {
								shareWithBitmap(content, null, id);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							shareWithBitmap(content, null, id);
						}
					});
		}

	}

	/**
	 * 根据不同id分享出去
	 * 
	 * @param content
	 * @param bitmap
	 * @param id
	 */
	private void shareWithBitmap(ShareContent content, Bitmap bitmap, int id) {
		// A null bitmap from a failed, cancelled or missing image load is replaced by the launcher
		// icon.
		content.setBitmap(bitmap == null ? BitmapFactory.decodeResource(
				getResources(), R.mipmap.ic_launcher) : bitmap);

		// Only the two WeChat ids and the Weibo id are acted on here; the QQ ids never reach this
		// method.
		if (id == R.id.layout_weixin) {
			WXApiUtil.getIntance(this).shareToWX(content);
		} else if (id == R.id.layout_weixinfriend) {
			WXApiUtil.getIntance(this).shareToWXS(content);
		} else if (id == R.id.layout_sina) {
			WeiboShareApi.getInstance(this).shareToWeibo(content);
		}
	}

	/**
	 * 分享内容
	 * 
	 * @return
	 */
	private ShareContent getShareContent() {
		// The title is always the app name. Subtitle and content fall back to the app name when
		// blank. The image URL is set only when it is non-blank.
		ShareContent content = new ShareContent();
		content.setTitle(this.getResources().getString(R.string.app_name));
		if (mTitle == null || TextUtils.isEmpty(mTitle.trim())) {
			content.setSubTitle(this.getResources().getString(
					R.string.app_name));
		} else {
			content.setSubTitle(mTitle);
		}
		if (mContent == null || TextUtils.isEmpty(mContent.trim())) {
			content.setContent(this.getResources()
					.getString(R.string.app_name));
		} else {
			content.setContent(mContent);
		}
		content.setImg(R.mipmap.ic_launcher);
		if (mImageUrl != null && !TextUtils.isEmpty(mImageUrl.trim())) {
			content.setImageUrl(mImageUrl);
		}
		content.setShareUrl(mShareUrl);
		return content;
	}

	// 显示图库
	public void fromPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The picked image comes back to onActivityResult under RESULT_PHOTOALBUM.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, RESULT_PHOTOALBUM);
	}

	// 拍照
	public void fromCamera() {
		// 检查sd卡是否可用
		if (Util.isSdcardAvailable()) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name has the form cache path + "/image/" + current millis + ".jpg".
			String temFile = Util.getCachePath(this) + "/image/";
			File file = new File(temFile);
			if (!file.exists()) {
				file.mkdirs();
			}
			// headPath is set before the camera launches, so onActivityResult can find the file
			// from this field.
			headPath = temFile + System.currentTimeMillis() + ".jpg";
			file = new File(headPath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Because of EXTRA_OUTPUT the camera writes to the file, and onActivityResult reads
			// the image from headPath rather than from the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, RESULT_PHOTOCAMERA);
		} else {
			Toast.makeText(this, getString(R.string.s_sdcard_unavalible),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 是否显示分享按钮
	 */
	private void updateShareStatus() {
		// Called after each page finishes: the share button is shown only when the page supplied a
		// non-blank share URL.
		if (mShareUrl != null && !TextUtils.isEmpty(mShareUrl.trim())
				&& mIvShare != null) {
			mIvShare.setVisibility(View.VISIBLE);
		} else {
			if (mIvShare != null && mIvShare.getVisibility() != View.GONE) {
				mIvShare.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 更新底部导航条状态
	 */
	private void updateBottomBarStatus() {
		// The icons are refreshed only while the bar is visible; the menu toggle sets them when it
		// shows the bar.
		if (mWebView != null && mLayoutBottomBar.getVisibility() == View.VISIBLE) {
			if (mWebView.canGoBack()) {
				mIvBack.setImageResource(R.drawable.selector_back_press);
			} else {
				mIvBack.setImageResource(R.mipmap.icon_back);
			}
			if (mWebView.canGoForward()) {
				mIvForWord.setImageResource(R.drawable.selector_forward_press);

			} else {
				mIvForWord.setImageResource(R.mipmap.icon_forward);
			}

		}

	}

	class MyWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			if (Util.isAndroid4_4_2()) {
				return;
			}
			// A still-pending callback is answered with null before it is replaced, so the earlier
			// request is released.
			if (mUploadMessage != null) {
				setValueCallback(null);
			}
			// Reset before showing, so a dismissal without a choice counts as a cancel.
			isClickToDialogDismiss = false;
			mUploadMessage = uploadMsg;

			// mDialogChoose is shared with openFileChooser(String), and listeners are installed
			// only by whichever method creates it first.
			if (mDialogChoose == null) {
				mDialogChoose = new ChooseHeadIconDialog(BaseActivity.this);
				mDialogChoose.setTitle("选择图片");
				mDialogChoose.setOnPhotoClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isClickToDialogDismiss = true;
						mDialogChoose.dismiss();
						fromPhoto();
					}
				});
				mDialogChoose.setOnCameraClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isClickToDialogDismiss = true;
						mDialogChoose.dismiss();
						fromCamera();
					}
				});
				mDialogChoose
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Only a dismissal not caused by the album or camera buttons
								// cancels the page's callback with null.
								if (!isClickToDialogDismiss) {
									isClickToDialogDismiss = false;
									setValueCallback(null);
								}
							}
						});
			}
			mDialogChoose.show();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (Util.isAndroid4_4_2()) {
				return;
			}
			// Delegates with an empty accept type, which the two-argument overload does not read.
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			if (Util.isAndroid4_4_2()) {
				return;
			}
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 0) {// 从0开始加载的时候，认为是一个新页面，清空掉即可
				mShareUrl = null;
				mTitle = null;
				mContent = null;
				mImageUrl = null;
			}
		}

	}

	class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Every intercepted URL is recorded. A non-null mLoadUrl stops onPageFinished from
			// showing the update prompt.
			mLoadUrl = url;
			if (url.startsWith("tel:")) {
				// A tel: link opens a confirm dialog, and only the confirm button places the call
				// through ACTION_CALL.
				final CallDialog dialog = new CallDialog(BaseActivity.this);
				dialog.setOnConfirmClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(url));
						startActivity(intent);
						dialog.dismiss();
					}
				});

				dialog.setOnCancelClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// substring(4) drops the "tel:" prefix, so "tel:123" displays as "123".
				dialog.setMessage("当前号码：\r\n" + url.substring(4));
				dialog.show();
				return true;
			} else {
				// QQ咨询、下载链接及音视频交给外部应用处理
				if (url.startsWith("mqqwpa:") || url.contains("upload/system/download/d.html?") // 下载apk
						|| url.endsWith(".MP3") || url.endsWith(".MP4") // 下载声音、视频
				) {
					// True is returned whether or not an app handled the URL, so the WebView never
					// loads these links itself. Only a QQ link shows a toast when no app is found.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						if (url.startsWith("mqqwpa:")) { // 只是在跳转QQ的时候，未安装提示
							ToasUtil.showLong("未安装QQ");
						}
					}
					return true;
				}
			}
			// False lets the WebView load every other URL itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The share button is hidden at each page start and shown again by updateShareStatus
			// if the new page supplies a share URL.
			if (mIvShare != null) {
				mIvShare.setVisibility(View.GONE);
			}
			LoadingUtil.showLoadingDialog(BaseActivity.this, true);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LoadingUtil.hideLoadingDialog();
			// show update dialog
			if (!isUpdateDialogShowed && mAppUpdate != null
					&& mLoadUrl == null) {
				showUpdateDialog(mAppUpdate);
			}
			updateShareStatus();
			updateBottomBarStatus();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the WebView with the error page.
			showErrorPage();
		}

	}

	/**
	 * Delivers the value and clears the callback, so each pending request is answered once;
	 * mUploadMessage must be non-null here.
	 */
	private void setValueCallback(Uri uri) {
		mUploadMessage.onReceiveValue(uri);
		mUploadMessage = null;
	}

	private void showUpdateDialog(final AppUpdate o) {
		// The flag is set before the dialog is built, so later page finishes skip the prompt.
		isUpdateDialogShowed = true;
		final UpdateDialog dialog = new UpdateDialog(BaseActivity.this);
		dialog.setMessage("升级信息：\r\n" + o.getVersionDescription());
		dialog.setVersionName("升级版本：" + o.getVersion());
		dialog.setApkSize("大小：" + o.getSize());
		dialog.setOnCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnConfirmClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Confirming opens the update URL through ACTION_VIEW in an external app.
				intent.setData(Uri.parse(o.getUrl()));
				startActivity(intent);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On Android 4.4.2 the web chooser never stores a callback, so picked pictures go straight
		// to the avatar upload. On other versions a result is used only while a web callback is
		// pending.
		if (Util.isAndroid4_4_2()) {
			if (requestCode == RESULT_PHOTOALBUM) {
				if (data != null) {
					File file = afterChosePic(data);
					if (file != null) {
						uploadHeadFile(file);
					}
				}
			} else if (requestCode == RESULT_PHOTOCAMERA
					&& resultCode == RESULT_OK) {
				uploadHeadFile(new File(headPath));
			}
			return;
		}
		if (mUploadMessage != null) {
			Uri uri = null;
			// The album branch does not check resultCode; a null intent is treated as a cancel.
			if (requestCode == RESULT_PHOTOALBUM) {
				if (data == null) {
					setValueCallback(null);
					return;
				}
				File file = afterChosePic(data);
				if (file != null) {
					uri = Uri.fromFile(file);
				}
			} else if (requestCode == RESULT_PHOTOCAMERA
					&& resultCode == RESULT_OK) {
				// A cancelled camera leaves uri null, so the page's callback receives null.
				uri = Uri.fromFile(new File(headPath));
			}
			setValueCallback(uri);
		}
	}

	/**
	 * Posts the file as a multipart upload. A success with a non-blank URL passes the URL into the
	 * page's getHeadImgUrl function, and every failure path hides the loading dialog and shows the
	 * same toast.
	 */
	private void uploadHeadFile(File file) {
		LoadingUtil.showLoadingDialog(this, true);
		try {
			RequestParams params = new RequestParams();

			params.put("memberId", mMemberId);
			params.put("imgFile", file);
			params.put("fileDis", "head");
			params.put("fileSize", 10); // 设置尺寸
			HttpClient.POST("/fileUpload/fileUpload.html", params,
					new HttpClient.WtmHttpResponseHandler<AppHeadUpload>() {
						@Override
						public void onSuccessTrue(int statusCode,
								Header[] headers, AppHeadUpload o) {
							LoadingUtil.hideLoadingDialog();
							if (o.getUrl() == null
									|| TextUtils.isEmpty(o.getUrl().trim())) {
								ToasUtil.showLong("头像上传失败");
								return;
							}
							// 加载成功后，直接调用js，转义以免破坏js字符串
							String headUrl = o.getUrl().replace("\\", "\\\\")
									.replace("'", "\\'");
							// For example, a returned URL a'b becomes
							// javascript:getHeadImgUrl('a\'b').
							mWebView.loadUrl("javascript:getHeadImgUrl('"
									+ headUrl + "')");
						}

						@Override
						public void onSuccessFalse(int statusCode,
								Header[] headers, String errorType, AppHeadUpload appHeadUpload) {
							LoadingUtil.hideLoadingDialog();
							ToasUtil.showLong("头像上传失败");
						}

						@Override
						public void onFailed(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
							LoadingUtil.hideLoadingDialog();
							ToasUtil.showLong("头像上传失败");
						}
					});

		} catch (FileNotFoundException e) {
			LoadingUtil.hideLoadingDialog();
			ToasUtil.showLong("头像上传失败");
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private File afterChosePic(Intent data) {
		String path = null;
		File file = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor lifecycle to the activity.
		Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			if (path == null
					|| !(path.endsWith(".png") || path.endsWith(".PNG")
							|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				ToasUtil.showLong("上传的图片仅支持png或jpg格式");
			} else {
				file = new File(path);
			}
		} else {
			ToasUtil.showLong("上传的图片仅支持png或jpg格式");
		}
		return file;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera file path and last URL across activity recreation for onCreate to
		// restore.
		outState.putString("headPath", headPath);
		outState.putString("loadurl", mLoadUrl);
		super.onSaveInstanceState(outState);
	}

	public View mErrorView = null;

	/**
	 * The error view is looked up and its reload button wired only once. Reload first checks the
	 * network and, if it is available, restores the WebView and reloads it.
	 */
	private void showErrorPage() {

		if (mErrorView == null) {
			mErrorView = findViewById(R.id.errorpage);
			findViewById(R.id.btn_network_error_reload).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isNetworkAvailable(BaseActivity.this)) {
								ToasUtil.showLong("网络不可用，请检查网络设置");
								return;
							}
							hideErrorPage();
							mWebView.reload();
						}
					});
		}
		mWebView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
	}

	private void hideErrorPage() {

		// Called by every navigation button, so mWebView must be non-null here.
		if (mWebView.getVisibility() != View.VISIBLE) {
			mWebView.setVisibility(View.VISIBLE);
		}
		if (mErrorView != null && mErrorView.getVisibility() != View.GONE) {
			mErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Returning from a share app resumes the activity, which closes the loading dialog opened
		// by loadImageToShare.
		LoadingUtil.hideWeiXinLoadingDialog();
		super.onResume();
	}

	/**
	 * Entry point for the avatar upload. It stores the member id for uploadHeadFile and shows the
	 * picker. Its result is uploaded only on Android 4.4.2; on other versions it is ignored unless
	 * a web callback is pending.
	 */
	public void openFileChooser(String memberId) {
		mMemberId = memberId;
		if (mDialogChoose == null) {
			mDialogChoose = new ChooseHeadIconDialog(BaseActivity.this);
			mDialogChoose.setTitle("选择图片");
			mDialogChoose.setOnPhotoClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialogChoose.dismiss();
					fromPhoto();
				}
			});
			mDialogChoose.setOnCameraClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialogChoose.dismiss();
					fromCamera();
				}
			});
		}
		mDialogChoose.show();
	}

	/**
	 * QQ SDK listener that moves each result onto the UI thread with runOnUiThread. mId selects
	 * which statistic is sent after a successful QQ or Qzone share.
	 */
	class MyIUiListener implements IUiListener {

		private int mId;

		public MyIUiListener(int id) {
			this.mId = id;
		}

		@Override
		public void onCancel() {
			BaseActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					ToasUtil.showLong(R.string.s_sharecancel);
				}
			});
		}

		@Override
		public void onComplete(Object response) {
			BaseActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					ToasUtil.showLong(R.string.s_sharesuccess);
					if (mId == R.id.layout_QQ) {
						Util.sendStatisticInfo(BaseActivity.this,
								R.id.layout_QQ);
					} else if (mId == R.id.layout_qzone) {
						Util.sendStatisticInfo(BaseActivity.this,
								R.id.layout_qzone);
					}
				}
			});

		}

		@Override
		public void onError(UiError error) {
			BaseActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					ToasUtil.showLong(R.string.s_sharefail);
				}
			});
		}

	}

	/**
	 * Page JavaScript delivers its share data here. The values stay until the next page starts
	 * loading at progress 0.
	 */
	public JSShareCallback mCallback = new JSShareCallback() {

		@Override
		public void onGetData(final String iconUrl, String title, String subtitle, String sharePageUrl) {
			// The subtitle is stored as the share content and the icon URL as the share image.
			mImageUrl = iconUrl;
			mTitle = title;
			mContent = subtitle;
			mShareUrl = sharePageUrl;
		}
	};

}
