/*
 * Tests what a connected tag's presses and losses make UartService do. Each test starts from
 * connect(): a fix at 22.5, 113.9, a TagHost with its device_set row, a service that is only
 * created, and a "connecting.device" broadcast naming the tag. Tests then act as the tag or call
 * the service's GATT callback directly, move the phone's time with idle, and check what is left:
 * the alert intent and its "from" kind, rows in detail_record, broadcasts, toasts, notifications,
 * the wake lock and the ring id in the "flyjiang_microcontroller" preferences. Alerts are only
 * recorded as started, so open() builds the dialog from the captured intent.
 */
package com.sl.fdq.alarm;

import static com.sl.fdq.Phone.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.CheckBox;

import com.city.list.db.DatabaseHelper;
import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.TagHost;
import com.sl.fdq.activity.AlertDialogActivity;
import com.sl.fdq.activity.ClearNotificationActivity;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.service.UartService;
import com.sl.fdq.utils.RecordUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A connected tag's key presses and the alarms, fed through UartService's own GATT
 * callbacks, with the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class PressAndAlarmTest {
	/**
	 * Also the key, alone or with a suffix, of this tag's values in the shared preferences.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private Application app;
	private SharedPreferences share;
	private TagHost tag;
	private UartService uart;

	/** A connected tag, as after a scan and the Home row's connect button; the phone has a fix. */
	@Before
	public void connect() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.ready();
		Phone.fix(22.5, 113.9, "Harbour Road");
		tag = new TagHost(MAC, "iTag");
		// Only create runs; the connect request comes by the broadcast below, which the service
		// must already receive.
		uart = Robolectric.buildService(UartService.class).create().get();
		Map<String, String> row = new HashMap<>();
		row.put("mac", MAC);
		row.put("name", "iTag");
		// The row has to exist before the request, because the tests later read and change it by
		// mac.
		DatabaseHelper.getInstance(app).insert("device_set", row);
		app.sendBroadcast(new Intent("connecting.device")
				.putExtra("connlists", new ArrayList<>(Collections.singletonList(MAC))));
		// TagHost posts its connection notice to the main looper; this half second of phone time
		// delivers it.
		idle(500);
		share = app.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		// singlePressOnPageOneRecordsWhereThePhoneIs depends on page 1 being set here.
		share.edit().putInt("page", 1).commit();
	}

	/** The alert the service opened, checked to be of this kind. */
	private Intent alert(String from) {
		// Each call takes the next recorded start, so a second alert check sees a later alert or
		// null.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(from, started.getStringExtra("from"));
		return started;
	}

	private static ActivityController<AlertDialogActivity> open(Intent alert) {
		return Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
	}

	/** Where the phone was at each recorded position of this type. */
	private List<String> records(String type) {
		List<String> where = new ArrayList<>();
		// The location column holds latitude and longitude joined by a space, as the expected
		// "22.5 113.9" shows.
		Cursor cursor = DatabaseHelper.getInstance(app).select("detail_record", null, "type = ?",
				new String[] { type }, null, null, null, null);
		while (cursor.moveToNext()) {
			where.add(cursor.getString(cursor.getColumnIndex("location")));
		}
		cursor.close();
		return where;
	}

	private boolean sent(String action) {
		// Looks through every broadcast sent since the test began, including those sent during
		// connect().
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** More tags with their rows, asked to connect by one request. */
	private List<TagHost> connectMore(String... macs) {
		List<TagHost> more = new ArrayList<>();
		for (String mac : macs) {
			more.add(new TagHost(mac, "Tag " + mac));
			Map<String, String> row = new HashMap<>();
			row.put("mac", mac);
			row.put("name", "Tag " + mac);
			DatabaseHelper.getInstance(app).insert("device_set", row);
		}
		app.sendBroadcast(new Intent("connecting.device").putExtra("connlists", new ArrayList<>(Arrays.asList(macs))));
		idle(500);
		return more;
	}

	private void setRow(String column, String value) {
		Map<String, String> map = new HashMap<>();
		map.put(column, value);
		// Changes only the given column of the row whose mac is MAC.
		DatabaseHelper.getInstance(app).update("device_set", "mac", MAC, map);
	}

	@Test
	public void singlePressOnPageOneRecordsWhereThePhoneIs() {
		tag.press();
		// 1500 ms is past the double-press window, so the single press has been decided by then.
		idle(1500);
		assertEquals(Collections.singletonList("22.5 113.9"), records("1"));
		assertTrue(sent("locationrefresh"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void doublePressRingsThePhoneAndTheNextStopsIt() {
		tag.press();
		tag.press();
		idle(1500);
		// Two presses at once are a double press: the service opens an "alarm" alert and sets
		// ALLRINGID while the phone rings.
		ActivityController<AlertDialogActivity> dialog = open(alert("alarm"));
		assertNotEquals(0, share.getInt("ALLRINGID", 0));
		tag.press();
		tag.press();
		idle(100);
		// The next double press finishes the open dialog; ALLRINGID is checked again only after
		// the dialog is destroyed.
		assertTrue(dialog.get().isFinishing());
		dialog.destroy();
		assertEquals(0, share.getInt("ALLRINGID", 0));
	}

	@Test
	public void doublePressInRecordModeRecordsSoundUntilTheNext() {
		share.edit().putInt("double", R.string.radar_setting_record).commit();
		tag.press();
		tag.press();
		idle(1500);
		assertEquals(app.getString(R.string.record_start), ShadowToast.getTextOfLatestToast());
		// The recording has started once the toast shows, leaving one file in the record
		// directory.
		assertEquals(1, RecordUtil.getInstance(app).getFileDir().size());
		tag.press();
		tag.press();
		idle(1500);
		assertEquals(app.getString(R.string.record_stop), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pressWhileFindingStopsTheFinding() {
		ConnectActivity detail = Robolectric.buildActivity(ConnectActivity.class,
				new Intent().putExtra("mac", MAC)).setup().get();
		detail.findViewById(R.id.detail_search).performClick();
		idle(300);
		tag.press();
		idle(1500);
		// The press ends the finding, writing 0 to the tag, and is not kept as a single press
		// since no position was recorded.
		assertArrayEquals(new byte[] { 0 }, tag.written());
		assertTrue(records("1").isEmpty());
		// Ten more seconds pass and the last write is still 0, so nothing restarted the finding.
		idle(10000);
		assertArrayEquals(new byte[] { 0 }, tag.written());
	}

	@Test
	public void outOfSafeDistanceAlertsAndItsIgnoreBoxTurnsAntiLostOff() {
		ConnectActivity detail = Robolectric.buildActivity(ConnectActivity.class,
				new Intent().putExtra("mac", MAC)).setup().get();
		tag.signal(-100);
		// At -100 the tag is out of the safe distance; ten seconds of polling are enough for the
		// alert.
		idle(10000);
		AlertDialogActivity dialog = open(alert("outOfDistance")).get();
		CheckBox ignore = dialog.findViewById(R.id.cb_ignore);
		assertTrue(ignore.isShown());
		ignore.performClick();
		dialog.findViewById(R.id.confirm_btn).performClick();
		idle(100);
		Cursor cursor = DatabaseHelper.getInstance(app).select("device_set");
		cursor.moveToFirst();
		// Ticking the ignore box and confirming sets losting to 1, which the detail screen shows
		// with the alarm_off button.
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("losting")));
		cursor.close();
		assertEquals(R.drawable.alarm_off, shadowOf(detail.findViewById(R.id.connect_start_or_stop_lost)
				.getBackground()).getCreatedFromResId());
		idle(10000);
		// With losting at 1 another ten seconds of the same weak signal open no alert.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linkLostFor10sAlertsAndRecordsWhere() throws InterruptedException {
		tag.drop();
		idle(100);
		// The reconnect queue is a thread of its own: wait (real time) until it has scheduled the
		// alert 10 s ahead; then no more retries, so it sleeps while the phone's time passes.
		Handler service = ReflectionHelpers.getField(uart, "mHandler");
		// Waits at most 200 × 50 ms, 10 s of real time, for message 11 to be queued on the
		// service's handler.
		for (int i = 0; i < 200 && !service.hasMessages(11); i++) {
			Thread.sleep(50);
		}
		share.edit().putBoolean(MAC + "autodisconnecting", false).commit();
		idle(9000);
		// Nine seconds after the drop no alert yet; two more bring it, so the alert falls between
		// 9 and 11 s.
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(2000);
		alert("lost");
		// A lost tag records the phone's position with type 0, where presses use type 1.
		assertEquals(Collections.singletonList("22.5 113.9"), records("0"));
	}

	@Test
	public void switchOffNoticeAlerts() {
		tag.switchOff();
		idle(100);
		// The alert's message names the tag by its name from the row, "iTag".
		assertTrue(alert("shutdown").getStringExtra("msg").contains("iTag"));
		assertTrue(sent("flyjiang.user.disconnection"));
	}

	@Test
	public void phoneBluetoothOffAlerts() {
		// Only the broadcast is sent; the adapter is left on, so the alert comes from the state
		// change alone.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle(100);
		alert("btshutdown");
	}

	@Test
	public void inTheBackgroundAnAlertIsANotificationThatRingsUntilCleared() throws Exception {
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		// With the process marked a foreground service rather than a visible screen, the service
		// posts a notification instead of starting the alert.
		process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE; // no screen shows
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		tag.switchOff();
		idle(100);
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertNotEquals(0, share.getInt("ALLRINGID", 0));
		// Sending the delete intent acts as the user dismissing the notification; it starts
		// ClearNotificationActivity, which clears ALLRINGID once set up.
		posted.deleteIntent.send();
		idle(100);
		Robolectric.buildActivity(ClearNotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(0, share.getInt("ALLRINGID", 0));
	}

	@Test
	public void twoPressesAreADoublePressOnlyWithin1000ms() {
		tag.press();
		// 999 ms apart: a double press, so an alert and no record.
		idle(999);
		tag.press();
		idle(1500);
		alert("alarm");
		assertTrue(records("1").isEmpty());
		tag.press();
		// Exactly 1000 ms apart: two single presses, so two records and no alert; the window ends
		// before 1000 ms.
		idle(1000);
		tag.press();
		idle(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(2, records("1").size());
	}

	/** The estimate of the 4th reading before is held against alarm_str's limit: 3, 7, 11 m. */
	@Test
	public void outOfDistanceTripsAboveTheChosenDistanceWhileAntiLostIsOn() {
		BluetoothGattCallback service = shadowOf(tag.gatt).getGattCallback();
		// Each case is alarm_str, alarm_distance, losting and whether an alert is expected;
		// alarm_str 0, 1 and 2 mean limits of 3, 7 and 11 m. For example "1,8,0,yes": limit 7,
		// distance 8 is above it and anti-lost is on, so an alert; "2,12,1,no" is above its limit
		// but losting is 1.
		String[][] cases = { { "0", "3", "0", "no" }, { "0", "4", "0", "yes" }, { "1", "7", "0", "no" },
				{ "1", "8", "0", "yes" }, { "2", "11", "0", "no" }, { "2", "12", "0", "yes" }, { "2", "12", "1", "no" } };
		for (String[] tried : cases) {
			setRow("alarm_str", tried[0]);
			setRow("alarm_distance", tried[1]);
			setRow("losting", tried[2]);
			// Set again before every case so each one starts with is_alarm true.
			share.edit().putBoolean(MAC + "is_alarm", true).commit();
			for (int reading = 0; reading < 4; reading++) {
				// The readings are the same in every case, so only the row values decide the
				// outcome.
				service.onReadRemoteRssi(tag.gatt, -60, 0);
			}
			// The joined case, such as "0,4,0,yes", names the failing case; taking the started
			// activity also clears it for the next case.
			assertEquals(String.join(",", tried), tried[3].equals("yes"), shadowOf(app).getNextStartedActivity() != null);
		}
	}

	@Test
	public void oneAlertPerTagAndKindAtATime() {
		tag.switchOff();
		idle(1500);
		ActivityController<AlertDialogActivity> shutdown = open(alert("shutdown"));
		tag.switchOff();
		idle(1500);
		// A second shutdown alert for the same tag while one is open finishes at once.
		assertTrue(open(alert("shutdown")).get().isFinishing());
		tag.press();
		tag.press();
		idle(1500);
		// An alert of another kind for the same tag stays open beside it.
		assertFalse(open(alert("alarm")).get().isFinishing());
		// The next double press cancels the phone alarm, which closes this tag's alerts.
		tag.press();
		tag.press();
		idle(1500);
		assertTrue(shutdown.get().isFinishing());
		tag.switchOff();
		idle(1500);
		// Once the earlier shutdown alert is closed, a new one stays open.
		assertFalse(open(alert("shutdown")).get().isFinishing());
	}

	@Test
	public void theSharedRingStopsWithTheLastAlertShownOnly() {
		tag.switchOff();
		idle(1500);
		ActivityController<AlertDialogActivity> shutdown = open(alert("shutdown"));
		int ring = share.getInt("ALLRINGID", 0);
		tag.switchOff();
		idle(1500);
		open(alert("shutdown")).pause().stop().destroy(); // the same kind again closes at once
		// Closing the duplicate at once leaves the ring id as it was.
		assertEquals(ring, share.getInt("ALLRINGID", 0));
		tag.press();
		tag.press();
		idle(1500);
		ActivityController<AlertDialogActivity> alarm = open(alert("alarm"));
		shutdown.get().findViewById(R.id.confirm_btn).performClick();
		shutdown.pause().stop().destroy();
		// Confirming one alert while the alarm alert is still shown keeps the phone ringing.
		assertEquals(ring, share.getInt("ALLRINGID", 0));
		alarm.get().findViewById(R.id.confirm_btn).performClick();
		alarm.pause().stop().destroy();
		// Confirming the last shown alert clears the ring id to 0.
		assertEquals(0, share.getInt("ALLRINGID", 0));
	}

	@Test
	public void aRingingPhoneWakesTheScreenForAMinuteOnly() {
		tag.press();
		tag.press();
		idle(1500);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// After a minute of phone time the lock is released even though no alert was closed.
		idle(60000);
		assertFalse(lock.isHeld());
	}

	@Test
	public void oneRequestConnectsEveryTagItNamesAndStoppingTheServiceDisconnectsThemAll() {
		List<TagHost> more = connectMore("00:11:22:33:44:66", "00:11:22:33:44:77");
		for (TagHost each : more) {
			assertTrue(shadowOf(each.gatt).isConnected());
		}
		// Called directly, as the system would on stopping the service; all three links must drop,
		// not only the first tag's.
		uart.onDestroy();
		assertFalse(shadowOf(tag.gatt).isConnected());
		for (TagHost each : more) {
			assertFalse(shadowOf(each.gatt).isConnected());
		}
	}

	@Test
	public void signalPollingGoesOnWithTheTagsLeftWhenOneDrops() {
		TagHost other = connectMore("00:11:22:33:44:66").get(0);
		idle(2000);
		ReflectionHelpers.setField(uart, "currentPosition", 1); // the next reading was the other's
		other.drop();
		idle(100);
		// The service keeps each tag's latest signal in the preferences under its mac; it must
		// fall towards -90 after the other tag has dropped.
		int before = share.getInt(MAC, 0);
		tag.signal(-90);
		idle(3000);
		assertTrue(share.getInt(MAC, 0) < before);
	}
}
