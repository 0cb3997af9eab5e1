package com.misanix.teacher.utils;

import com.amap.api.trace.TraceLocation;
import com.misanix.teacher.bean.BusLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 校车历史轨迹点转为轨迹纠偏的点
 */
public class BusTraceUtil {

	/**
	 * One TraceLocation a point: x is the latitude, y the longitude. The points carry no speed,
	 * bearing or time, so those are 0.
	 */
	public static List<TraceLocation> parseTraceLocationList(List<BusLocation.Location> locations) {
		List<TraceLocation> list = new ArrayList<TraceLocation>();
		for (BusLocation.Location location : locations) {
			list.add(new TraceLocation(location.getX(), location.getY(), 0, 0, 0));
		}
		return list;
	}
}
