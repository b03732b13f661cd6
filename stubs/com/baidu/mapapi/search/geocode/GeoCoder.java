// Stand-in for the Baidu geocoder's GeoCoder (not served by any registry; it asks Baidu's server).
// reverseGeoCode asks the application's android.location.Geocoder (getGeocoder(), one for all
// GeoCoders) for the address of the point and answers the listener on the main thread: the
// address lines of the first match ("" where none is known), or no location and no address when
// the look-up fails.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {

	private static Application geocoderApplication;
	private static Geocoder geocoder;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		getGeocoder().getFromLocation(point.latitude, point.longitude, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				StringBuilder text = new StringBuilder();
				if (!addresses.isEmpty()) {
					Address address = addresses.get(0);
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
					}
				}
				answer(point, text.toString());
			}

			@Override
			public void onError(String message) {
				answer(null, null);
			}
		});
	}

	/** The Geocoder that every look-up of this application goes through. */
	public static Geocoder getGeocoder() {
		Application application = ActivityThread.currentApplication();
		if (geocoderApplication != application) {
			geocoderApplication = application;
			geocoder = new Geocoder(application);
		}
		return geocoder;
	}

	private void answer(final LatLng location, final String address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(location, address));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
