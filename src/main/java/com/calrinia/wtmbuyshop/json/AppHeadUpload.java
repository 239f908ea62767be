/*
 * Read-only reply holder that exposes a single string through getUrl and offers no way to set it.
 */
package com.calrinia.wtmbuyshop.json;

public class AppHeadUpload {

	private String url; // 上传后头像的地址

	public String getUrl() {
		return url;
	}
}
