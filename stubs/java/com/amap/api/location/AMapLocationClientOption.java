package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's options: the interval between fixes (2000 ms unless set) and the mode,
 * of which only high accuracy (every enabled provider) is offered.
 */
public class AMapLocationClientOption {
	private long interval = 2000;

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
