package com.sl.fdq.base;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.sl.fdq.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens: the macs just asked to connect (conlist) and the tags shown on
 * the home page (lists_connected).
 */
public class Constants {
	/**
	 * The app's own broadcasts reach its receivers only from senders holding this permission, which
	 * the manifest gives to apps signed like this one, so another app cannot send them.
	 */
	public static final String BROADCAST_PERMISSION = "com.quavidex.smartkey.permission.BROADCAST";
	private static ArrayList<String> conlist = new ArrayList<String>();
	private static ArrayList<DeviceEntity> lists_connected = new ArrayList<DeviceEntity>();

	public static ArrayList<String> getConlist() {
		return conlist;
	}

	public static void setConlist(ArrayList<String> conlist) {
		Constants.conlist = conlist;
	}

	public static ArrayList<DeviceEntity> getLists_connected() {
		return lists_connected;
	}

	public static void setLists_connected(ArrayList<DeviceEntity> lists_connected) {
		Constants.lists_connected = lists_connected;
	}

	/**
	 * True unless the app's process is the foreground one, that is, unless one of its screens is
	 * in front. A foreground service alone does not count.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static void showPrintlnLog(String msg) {
		Log.e("Constants", msg);
	}
}
