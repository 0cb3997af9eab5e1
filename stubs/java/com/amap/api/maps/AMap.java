package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's map (see MapView): keeps the markers, polylines, camera position and my-location
 * state, which tests and the start read through the getters. Enabling my-location with a location source set
 * activates the source; its fixes become getMyLocation(). Bounds are shown centred, at the zoom that fits them in
 * the view (256-pixel tiles at zoom 0), or at the current zoom while the view has no size.
 */
public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	private static final float DEFAULT_ZOOM = 10, MAX_ZOOM = 19;

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private Location myLocation;
	private final LocationSource.OnLocationChangedListener myLocationListener =
			new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			};

	AMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (!enabled) {
			activateLocationSource(false);
		}
		myLocationEnabled = enabled;
		if (enabled) {
			activateLocationSource(true);
		}
	}

	void activateLocationSource(boolean activate) {
		if (locationSource != null && myLocationEnabled) {
			if (activate) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		if (update.position != null) {
			cameraPosition = update.position;
			return;
		}
		LatLng sw = update.bounds.southwest;
		LatLng ne = update.bounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		float zoom = cameraPosition != null ? cameraPosition.zoom : DEFAULT_ZOOM;
		int width = view.getWidth() - 2 * update.padding;
		int height = view.getHeight() - 2 * update.padding;
		if (width > 0 && height > 0) {
			double x = Math.max((ne.longitude - sw.longitude) / 360, 1e-9);
			double y = Math.max((mercator(ne.latitude) - mercator(sw.latitude)) / (2 * Math.PI), 1e-9);
			double scale = Math.min(width / x, height / y) / 256;
			zoom = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
		}
		cameraPosition = new CameraPosition(centre, zoom, 0, 0);
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	/** Null until the camera is first moved. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public int getMyLocationType() {
		return myLocationType;
	}

	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	/** The last fix the location source gave, or null. */
	public Location getMyLocation() {
		return myLocation;
	}
}
