// Stand-in for Google Maps' BitmapDescriptorFactory (see LatLng for why).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
