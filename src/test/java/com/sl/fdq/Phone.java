package com.sl.fdq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.sl.fdq.activity.AlertDialogActivity;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.service.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * The phone the start and the tests run the app on, played on the host's shadows: its Bluetooth,
 * permissions, storage and GPS, its position, the main screen with its service, and time passing.
 */
public class Phone {

	/**
	 * A new process (no alert or find timer left open by an earlier test), every permission of the
	 * manifest granted, Bluetooth on with the BLE feature, storage mounted, GPS on.
	 */
	public static void ready() throws Exception {
		AlertDialogActivity.maclist = null;
		ConnectActivity.Timerhandler = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A fresh fix at this point from the network and GPS; the geocoder names it with this address. */
	public static void fix(double latitude, double longitude, String address) {
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(location);
		}
		Address place = new Address(Locale.getDefault());
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		place.setAddressLine(0, address);
		shadowOf(GeoCoder.getGeocoder()).setFromLocation(Collections.singletonList(place));
	}

	/** MainActivity as the welcome page's start button opens it, with the UartService it starts. */
	public static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildService(UartService.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()).create().startCommand(0, 1);
		return main;
	}

	/** The phone's time moves on by this much; what the main thread had due by then runs. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
