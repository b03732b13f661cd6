package com.sl.fdq.download;

public enum HttpMethodEnum {
	 
	/**
	 * Http get submit
	 */
	GET,

	/**
	 * Http post submit
	 */
	POST;
}
