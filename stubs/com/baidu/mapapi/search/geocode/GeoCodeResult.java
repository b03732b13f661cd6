// Stand-in for the Baidu geocoder's GeoCodeResult (not served by any registry): the answer to a
// forward geocode, which the project never asks for, so it holds nothing.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
