package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for the AMap trace SDK's listener of a processed trace (see LBSTraceClient).
 */
public interface TraceListener {

	void onRequestFailed(int lineId, String errorInfo);

	void onTraceProcessing(int lineId, int index, List<LatLng> points);

	void onFinished(int lineId, List<LatLng> points, int distance, int waitTime);
}
