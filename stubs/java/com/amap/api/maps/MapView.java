package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap SDK's map view (the real one is an OpenGL renderer with native code, a key and the
 * vendor's tile servers): a FrameLayout that draws no map and holds one AMap, which keeps what the app puts on
 * it. onResume activates the location source again when my-location is enabled; onDestroy deactivates it.
 */
public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		map.activateLocationSource(true);
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.activateLocationSource(false);
	}
}
