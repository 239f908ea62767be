/* Stand-in for the Weibo SDK, which no registry here serves: only the members the app calls. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public interface IWeiboShareAPI {

	/** Registers the app key with Weibo; a share needs it first. */
	boolean registerApp();

	boolean sendRequest(WeiboMultiMessage message);
}
