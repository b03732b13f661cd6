// Stand-in for Google Maps' UiSettings (see model/LatLng for why): the map's controls. The stand-in
// draws none, so the setting is not kept.
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
