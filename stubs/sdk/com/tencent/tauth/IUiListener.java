/* Stand-in for the QQ SDK (no registry serves it): the called members only. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
