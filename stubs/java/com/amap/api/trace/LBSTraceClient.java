package com.amap.api.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap trace client (the vendor's road-snapping servers can't be had here): the processed trace
 * is the given points themselves, handed back through onFinished on the main thread with the distance along them
 * in metres and a wait time of 0.
 */
public class LBSTraceClient {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LBSTraceClient(Context context) {
	}

	public void queryProcessedTrace(final int lineId, List<TraceLocation> locations, int coordType,
			final TraceListener listener) {
		final List<LatLng> points = new ArrayList<LatLng>();
		double metres = 0;
		float[] result = new float[1];
		if (locations != null) {
			for (TraceLocation location : locations) {
				LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				if (!points.isEmpty()) {
					LatLng last = points.get(points.size() - 1);
					Location.distanceBetween(last.latitude, last.longitude, point.latitude, point.longitude, result);
					metres += result[0];
				}
				points.add(point);
			}
		}
		final int distance = (int) Math.round(metres);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFinished(lineId, points, distance, 0);
			}
		});
	}
}
