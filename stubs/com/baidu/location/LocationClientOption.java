// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): the
// settings LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Not kept: the stand-in hands over the coordinates Android gives. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 a single fix is given per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
