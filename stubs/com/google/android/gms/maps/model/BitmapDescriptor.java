// Stand-in for Google Maps' BitmapDescriptor (see LatLng for why): a marker's picture, kept as its
// drawable resource (the stand-in draws no map).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
