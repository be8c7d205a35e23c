/*
 * Wraps a Baidu LocationClient for one-shot positioning: the constructor registers itself as
 * listener, startLocation begins, and the first fix delivered stops the client and goes to the
 * caller's MyOnReceiveLocation.
 */
package com.ixsario.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位：得到位置后停止定位并交给回调
 */
public class MyLocationClient implements BDLocationListener {
	private LocationClient locationClient;
	private MyOnReceiveLocation onReceiveLocation;

	public MyLocationClient(Context context, MyOnReceiveLocation onReceiveLocation) {
		this.onReceiveLocation = onReceiveLocation;
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(this);
	}

	public void startLocation() {
		locationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping before the callback means positioning ends with the first result.
		locationClient.stop();
		onReceiveLocation.returnLocation(location);
	}

	public interface MyOnReceiveLocation {
		void returnLocation(BDLocation location);
	}
}
