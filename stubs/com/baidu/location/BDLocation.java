// Stand-in for Baidu's location SDK (not served here): a fix, 0,0 when the device has none.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double longitude;
	private final double latitude;

	BDLocation(Location location) {
		longitude = location == null ? 0.0 : location.getLongitude();
		latitude = location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
