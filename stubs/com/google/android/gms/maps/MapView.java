// Stand-in for Google Maps' MapView (see model/LatLng for why; the real one renders the map). A
// plain view with a plain background; getMap() gives the GoogleMap that keeps what the code sets.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
	}

	public GoogleMap getMap() {
		return map;
	}

	/** Nothing is rendered, so the lifecycle calls have nothing to start, stop or free. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
