// Stand-in for the Baidu location SDK's LocationClient (not served by any registry). While started
// it hands its listeners the phone's position from the application's LocationManager: the newest
// of the last known network (and, with setOpenGps, GPS) fix and the updates that follow, once
// every scan span on the main thread; with a span below 1000 ms only the first fix of each start.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Location newest;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			newest = location;
		}
	};

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, Math.max(option.scanSpan, 1000));
			if (newest == null) {
				return;
			}
			if (option.scanSpan < 1000) {
				handler.removeCallbacks(this);
			}
			BDLocation fix = new BDLocation(newest);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		newest = null;
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		for (String provider : providers) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
				manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates,
						Looper.getMainLooper());
			} catch (RuntimeException e) {
				// No location permission or no such provider on this phone: no fixes from it.
			}
		}
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
		manager.removeUpdates(updates);
	}
}
