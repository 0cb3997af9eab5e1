package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location client (the real one needs the vendor's network location servers and a key):
 * from startLocation until stopLocation it hands the listener, on the main thread and then every interval, the
 * newest last known fix of android.location.LocationManager's enabled providers. No fix, or no permission,
 * delivers nothing.
 */
public class AMapLocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			deliver();
			handler.postDelayed(this, option.getInterval());
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stopLocation() {
		handler.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver() {
		Location newest = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (newest != null && listener != null) {
			listener.onLocationChanged(new AMapLocation(newest));
		}
	}
}
