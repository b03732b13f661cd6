package com.sl.fdq.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.LocationClient;

/**
 * Fills the shared static location once, at construction, from the last known fix. The listener
 * ignores every callback and is removed before the constructor returns, so location changes only
 * when another instance is built.
 */
public class GPSLocationUtil {

	public static Location location;

	Context mContext;
	private LocationManager loctionManager;
	LocationClient mLocClient;
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};

	public GPSLocationUtil(Context mContext) {
		this.mContext = mContext;
		try {

			loctionManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = loctionManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = loctionManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isGPSEnabled || isNetworkEnabled) {
				if (isNetworkEnabled) {
					// Updates are requested at most every 2000 ms or 10 m, and the thread calling
					// this constructor needs a Looper.
					loctionManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000,
							10, locationListener);
					if (loctionManager != null) {
						location = loctionManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					}
				}
				// GPS is only asked when the network is off or gave no location
				if (isGPSEnabled) {
					if (!isNetworkEnabled || location == null) {
						loctionManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,
								10, locationListener);
						if (loctionManager != null) {
							location = loctionManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}

				}
				// The fix is read; the updates were only asked for to get one, so they stop here.
				loctionManager.removeUpdates(locationListener);
			}
		} catch (Exception e1) {
			// Any failure, such as missing location permission, is only printed; location keeps
			// its earlier value, which may be null.
			e1.printStackTrace();

		}
	}

}
