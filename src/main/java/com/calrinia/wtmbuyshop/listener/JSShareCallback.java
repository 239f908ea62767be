package com.calrinia.wtmbuyshop.listener;

/**
 * 页面通过js传来的分享数据
 */
public interface JSShareCallback {

	void onGetData(String iconUrl, String title, String subtitle, String sharePageUrl);
}
