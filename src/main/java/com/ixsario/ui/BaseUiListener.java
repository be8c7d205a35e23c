/*
 * Turns the outcome of a QQ share into toasts: a cancel shows a fixed notice, an error shows its
 * code, detail and message joined by slashes, and success shows nothing.
 */
package com.ixsario.ui;

import android.content.Context;

import com.ixsario.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
* 自定义QQ分享监听器
*/
public class BaseUiListener implements IUiListener {
	private Context context;
	
	public BaseUiListener(Context context){
		this.context = context;
	}
	
	@Override
	public void onCancel() {
		Utils.showToast(context, "取消分享");
	}

	@Override
	public void onComplete(Object response) {
	}

	@Override
	public void onError(UiError e) {
		Utils.showToast(context, e.errorCode + "/" + e.errorDetail + "/" + e.errorMessage);
	}
}
