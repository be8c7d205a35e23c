/*
 * Wraps xUtils HttpUtils to send GET requests to a base URL plus a path, and reports each outcome
 * through one callback tagged with the caller's integer, so a single callback can tell requests
 * apart.
 */
package com.ixsario.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtilHelper {

	private Context context;
	private HttpUtilHelperCallback mCallback;
	
	private HttpUtils httpUtils;
	
	public HttpUtilHelper( 
			Context context,
			HttpUtilHelperCallback callback ) {
		this.context = context;
		mCallback = callback;
		httpUtils = new HttpUtils();
	}
	
	/**
	 * The tag is only echoed back to the callback and is never sent with the request.
	 */
	public void doCommandHttpJson(
			RequestParams params,
			String path,
			final int tag ) {
		// The request is always sent as GET, to the path under the base URL.
		httpUtils.send( 
				HttpRequest.HttpMethod.GET,
				System.getProperty("service.url", "https://www.service.example/") + path, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(
							HttpException error, String msg) {
						error.printStackTrace();
						mCallback.errorCallback( tag );
					}
					@Override
					public void onSuccess(
							ResponseInfo<String> resultInfo) {
						// An exception thrown inside successCallback is caught here and becomes
						// errorCallback with the same tag, so the caller may get both calls for
						// one request.
						try {
							Log.d( "volunter", resultInfo.result );
							mCallback.successCallback( 
									tag, 
									resultInfo.result );
						} catch (Exception e) {
							e.printStackTrace();
							mCallback.errorCallback( tag );
						}
					}
		} );
	}
	
	public interface HttpUtilHelperCallback {
		public void successCallback(
				int tag, String result );
		public void errorCallback( int tag );
	}
}
