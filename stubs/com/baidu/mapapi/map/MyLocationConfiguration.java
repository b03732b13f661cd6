// Stand-in for the Baidu map SDK's MyLocationConfiguration (not served by any registry): how the
// map's location layer shows the phone. The stand-in draws no layer, so it keeps nothing.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection,
			BitmapDescriptor customMarker) {
	}
}
