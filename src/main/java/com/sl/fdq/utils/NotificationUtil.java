/*
 * Posts and cancels status-bar notifications through one lazily fetched NotificationManager.
 * Tapping a notification fires the caller's intent. Swiping it away launches
 * ClearNotificationActivity with action "notification_cancelled" and the device MAC.
 */
package com.sl.fdq.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.ClearNotificationActivity;

public class NotificationUtil {
	public static final int CCP_NOTIFICATOIN_ID_CALLING = 1;
	private static NotificationManager mNotificationManager;
	/**
	 * These keep the last values received. A later call whose intent lacks "msg", "name" or "mac"
	 * reuses the earlier text, title or MAC.
	 */
	static String text;
	static String name;
	static String mac;

	public static void showNotification(final Context context, Intent intent,
			int NotificationID) {
		try {

			checkNotification(context);
			if (intent.getStringExtra("msg") != null) {
				text = intent.getStringExtra("msg");
			}
			if (intent.getStringExtra("name") != null) {
				name = intent.getStringExtra("name");

			}
			if (intent.getStringExtra("mac") != null) {
				mac = intent.getStringExtra("mac");

			}

			Intent intentCancel = new Intent(context,
					ClearNotificationActivity.class);
			intentCancel.setAction("notification_cancelled");
			intentCancel.putExtra("mac", mac);
			// Both PendingIntents use NotificationID as their request code and FLAG_ONE_SHOT, so
			// each can fire only once. They target different components, so they do not replace
			// each other.
			final PendingIntent deleteIntent = PendingIntent.getActivity(
					context, NotificationID, intentCancel,
					PendingIntent.FLAG_ONE_SHOT);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, NotificationID, intent,
					PendingIntent.FLAG_ONE_SHOT);

			 Notification mNotification;
		
				mNotification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.ic_launcher).setTicker(text)
						.setContentTitle(name).setContentText(text)
						.setContentIntent(contentIntent)
						.setDeleteIntent(deleteIntent).setNumber(1)
						.getNotification();
		
			
			// Auto-cancel removes the notification when it is tapped.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Posting again with the same ID replaces the existing notification.
			mNotificationManager.notify(NotificationID, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancleNotification(Context context,
			int NotificationOffid) {
		checkNotification(context);
		mNotificationManager.cancel(NotificationOffid);
	}

	/**
	 * The manager is cached in a static field after the first call, using whichever context
	 * arrives first.
	 */
	private static void checkNotification(Context context) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
}
