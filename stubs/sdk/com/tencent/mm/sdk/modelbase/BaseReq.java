/* Stand-in for the WeChat SDK, which no registry here serves: only the members the app calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
