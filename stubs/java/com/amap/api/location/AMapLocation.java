package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix: a copy of a fix from android.location.LocationManager.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/** 0: AMapLocationClient delivers fixes only, never errors. */
	public int getErrorCode() {
		return 0;
	}
}
