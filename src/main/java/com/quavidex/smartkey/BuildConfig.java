package com.quavidex.smartkey;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
