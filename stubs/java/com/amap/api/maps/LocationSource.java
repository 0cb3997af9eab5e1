package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap SDK's location source: the map activates it when my-location is enabled (see AMap) and
 * takes its fixes through the listener.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
