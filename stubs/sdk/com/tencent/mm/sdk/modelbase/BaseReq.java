/* Stand-in for the WeChat SDK (no registry serves it): the called members only. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
