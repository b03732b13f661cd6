/*
 * Converts whole meters and feet. The result is cast to int, which truncates toward zero.
 */
package com.sl.fdq.utils;

public class UnitUtil {

	// 单位换算
	public static int MeterToFoot(int valuable) {
		// For example, 10 meters times 3.2 gives 32 feet.
		int result = (int) (valuable * 3.2);
		return result;
	}

	public static int FootToMeter(int valueable) {
		// For example, 10 feet gives 3.048, which truncates to 3 meters.
		int result = (int) (valueable * 0.3048);
		return result;
	}
}
