// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): what
// BaiduMap.addOverlay takes; markers are the only overlay the project adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
