/* Stand-in for the WeChat SDK (no registry serves it): the called members only. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** The extra of WeChat's answer intent that holds errCode. */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
