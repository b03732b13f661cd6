package com.sl.fdq.utils;

import android.content.res.Resources;

public class DeviceConfiger {

	/**
	 * dp to pixels at the screen's density, e.g. 40 dp at density 2.0 is 80 px.
	 */
	public static int dp2px(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
