package com.sl.fdq.utils;

import android.os.Environment;

import java.io.File;

/**
 * Files for cropped pictures, in the same temp folder as the camera shot, which the app's
 * FileProvider shares.
 */
public class FileStorage {
	private File cropDir;

	public FileStorage() {
		cropDir = new File(Environment.getExternalStorageDirectory(), "temp");
		cropDir.mkdirs();
	}

	/**
	 * A new file name for each crop, e.g. temp/crop_1418548356000.jpg.
	 */
	public File createCropFile() {
		return new File(cropDir, "crop_" + System.currentTimeMillis() + ".jpg");
	}
}
