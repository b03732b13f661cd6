// Stand-in for Google Maps' LatLng (the served maps library has no MapView.getMap(), which the
// project calls, so the maps classes are stand-ins): a latitude and longitude.
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
