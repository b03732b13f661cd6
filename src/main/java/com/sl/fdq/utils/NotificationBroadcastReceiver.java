/*
 * Handles taps and dismissals of an alert notification. It cancels the notification named by the
 * "type" extra and, on dismissal, stops the ringing sound. For a lost-device alert it also clears
 * that device's lost-alarm flags in shared preferences. It unregisters itself after each
 * broadcast, so it must be registered at runtime.
 */
package com.sl.fdq.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sl.fdq.activity.AlertDialogActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	public static final String TYPE = "type";
	private SharedPreferences share;
	public RingUtil ring;
	/**
	 * Both fields are static and only overwritten when the extra is present, so a broadcast
	 * without them reuses the previous values.
	 */
	static String mac;
	static String from;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (intent.getStringExtra("mac") != null) {
			mac = intent.getStringExtra("mac");
		}
		if (intent.getStringExtra("from") != null) {
			from = intent.getStringExtra("from");
		}

		int type = intent.getIntExtra(TYPE, -1);
		share = context.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		ring = RingUtil.getInstance(context);
		// The default of -1 means no "type" extra was sent, so nothing is cancelled.
		if (type != -1) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(type);
		}
		if (action.equals("notification_clicked")) {

		} else if (action.equals("notification_cancelled")) {
			Log.e("stopSound", "stopSound");

			// A value of 0 means no ring stream ID has been stored.
			if (share.getInt("ALLRINGID", 0) != 0) {

				ring.stopSound(share.getInt("ALLRINGID", 0));
			}
			Log.e("stopSound", "maclist remove afer"
					+ AlertDialogActivity.maclist.toString());

			Log.e("onConnectionStateChange", "AlertDialogActivityonDestroy");
			if ("lost".equals(from)) {

				// This only applies while the device is marked connecting or auto-disconnecting.
				// The keys are built by prefixing the MAC, for example the MAC plus "connecting".
				if (share.getBoolean(mac + "connecting", false)
						|| share.getBoolean(mac + "autodisconnecting", false)) {
					share.edit().putBoolean(mac + "refuselostalarm", false)
							.commit();

					share.edit().putBoolean(mac + "HasShowLost", false)
							.commit();

				}

			}

		}
		// unregisterReceiver throws IllegalArgumentException if this receiver was never registered
		// at runtime.
		context.unregisterReceiver(this);
	}
}
