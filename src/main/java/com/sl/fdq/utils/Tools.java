/*
 * Reports true only when external storage is mounted read-write. Any other state gives false.
 */
package com.sl.fdq.utils;

import android.os.Environment;

public class Tools {
	public static boolean hasSdcard() {

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
