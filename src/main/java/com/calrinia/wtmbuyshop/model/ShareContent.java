/*
 * Mutable holder of share data, filled through setters and read by the QQ, WeChat and Weibo
 * helpers. subTitle, content and shareUrl supply the text and link. imageUrl is read only by the
 * QQ bundle, and bitmap becomes the WeChat thumbnail and the Weibo image. title and img can be set
 * but have no getters in this class.
 */
package com.calrinia.wtmbuyshop.model;

import android.graphics.Bitmap;

public class ShareContent {

	private String title, subTitle, content, imageUrl, shareUrl;
	private int img;
	private Bitmap bitmap;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
