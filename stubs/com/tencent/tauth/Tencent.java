// Stand-in for QQ's Tencent SDK (a sign-in and share service, not served here): shareToQQ hands
// the bundle to the QQ app as an ACTION_SEND intent, or reports an error when QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", QQ_PACKAGE));
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
				.putExtras(params).putExtra("appId", appId));
	}
}
