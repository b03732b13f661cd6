// Stand-in for Google Maps' MapsInitializer (see model/LatLng for why): the stand-in maps need no
// set-up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

	public static void initialize(Context context) {
	}
}
