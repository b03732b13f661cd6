// Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): the picture of a
// marker, kept as the drawable resource or the view it was made from (the stand-in draws no map).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	public final int resourceId;
	public final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}
}
