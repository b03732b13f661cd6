// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry; the real one renders the
// map). It keeps what the code sets: the status, the location data and the markers, so they can
// be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private MapStatus status = new MapStatus(null);
	private MyLocationData locationData;
	private final List<Marker> overlays = new ArrayList<Marker>();

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	/** The stand-in shows no animation: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** The stand-in draws nothing, so the location layer's switch and look are not kept. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/** Markers are the only overlays the project adds. */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		overlays.add(marker);
		return marker;
	}

	public List<Marker> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
	}
}
