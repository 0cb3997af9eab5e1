package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's my-location marker style: its icon.
 */
public class MyLocationStyle {
	private BitmapDescriptor myLocationIcon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return myLocationIcon;
	}
}
