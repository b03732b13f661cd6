// Stand-in for Google Maps' MapFragment (see model/LatLng for why): the project only declares a
// field of this type and never creates one.
package com.google.android.gms.maps;

public class MapFragment {
}
