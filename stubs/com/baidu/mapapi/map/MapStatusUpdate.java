// Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change of the
// map's status, applied by BaiduMap.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus applyTo(MapStatus current) {
		return change.target != null ? change : current;
	}
}
