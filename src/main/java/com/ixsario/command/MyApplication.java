/*
 * Creates the QQ and WeChat SDK handles once at process start and keeps them in static fields that
 * WXPay and Utils read.
 */
package com.ixsario.command;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 应用入口：创建QQ和微信的接口
 */
public class MyApplication extends Application {
	// 占位的应用ID，正式的ID未知
	public static final String QQ_APP_ID = "100000000";
	public static final String WX_APP_ID = "wx0000000000000000";
	public static Tencent mTencent;
	/**
	 * Null until onCreate runs, so sendReq callers depend on onCreate having run first.
	 */
	public static IWXAPI wxApi;

	@Override
	public void onCreate() {
		super.onCreate();
		mTencent = Tencent.createInstance(QQ_APP_ID, this);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		wxApi.registerApp(WX_APP_ID);
	}
}
