// Stand-in for Google Maps' CameraPosition (see LatLng for why): where the map looks (the stand-in
// draws nothing, so the zoom is not kept).
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
