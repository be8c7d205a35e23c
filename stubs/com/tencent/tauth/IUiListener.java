// Stand-in for QQ's Tencent SDK (not served here): the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
