package com.sl.fdq.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tag screens opened over the main screen, so that deleting a tag can close them all
 * and return to the main screen.
 */
public class ExitManager2 {
	private static ExitManager2 mInstance = null;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitManager2 getInstance() {
		if (mInstance == null) {
			mInstance = new ExitManager2();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
