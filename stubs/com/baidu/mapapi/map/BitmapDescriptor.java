// Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): the picture of a
// marker, kept as the view it was made from (the stand-in draws no map, so a drawable resource
// is not kept).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	public final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}
}
