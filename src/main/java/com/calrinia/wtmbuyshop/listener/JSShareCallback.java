/*
 * Callback for a page's share details: icon address, title, subtitle and the page link to share.
 */
package com.calrinia.wtmbuyshop.listener;

public interface JSShareCallback {

	void onGetData(String iconUrl, String title, String subtitle, String sharePageUrl);
}
