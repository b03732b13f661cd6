// Stand-in for the Baidu map SDK's InfoWindow (not served by any registry): the project only
// declares a field of this type and never shows one.
package com.baidu.mapapi.map;

public class InfoWindow {
}
