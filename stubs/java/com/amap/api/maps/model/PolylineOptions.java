/*
 * Holds points, width and texture; getPoints returns the held list itself.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's polyline: its points, width in pixels and texture.
 */
public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width;
	private BitmapDescriptor customTexture;

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public BitmapDescriptor getCustomTexture() {
		return customTexture;
	}
}
