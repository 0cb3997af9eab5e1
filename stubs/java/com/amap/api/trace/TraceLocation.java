package com.amap.api.trace;

/**
 * Stand-in for the AMap trace SDK's recorded point. Speed, bearing and time served the vendor's map matching,
 * which LBSTraceClient does not do, so only the position is kept.
 */
public class TraceLocation {
	private final double latitude;
	private final double longitude;

	public TraceLocation(double latitude, double longitude, float speed, float bearing, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
