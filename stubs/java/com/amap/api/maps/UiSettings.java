package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's map controls settings. The stand-in map draws no controls, so the settings change
 * nothing.
 */
public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
