package com.sl.fdq.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss", e.g. "2014-12-14 17:12:36"; in Western digits
	 * whatever the language, so sorting the text sorts by time.
	 */
	public static String getCurrentDatatime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
