package com.sl.fdq.utils;

/**
 * A recording file: its modified time in epoch milliseconds and its path.
 */
public class DateInfo {
	private long date;
	private String path;

	public DateInfo(long date, String path) {
		this.date = date;
		this.path = path;
	}

	public long getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}
}
