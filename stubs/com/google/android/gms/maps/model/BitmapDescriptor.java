// Stand-in for Google Maps' BitmapDescriptor (see LatLng for why): a marker's picture, which the
// stand-in does not draw, so it holds nothing.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
