package com.sl.fdq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, as a phone would (Bluetooth and GPS on,
 * permissions granted). It starts the launcher, or -Dstart.activity=CLASS with
 * -Dstart.extras=key=value,..., does the steps in -Dstart.steps (comma-separated, each on a view
 * id name: "id" clicks it, "id=text" types text, "id:N" picks item/tab/page/progress N, "tag" lets
 * the tags in -Dstart.tags=MAC/name/rssi;... be heard by a running scan), following the app's own
 * activities and services as the host starts them, and writes a picture of the screen to
 * target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private Activity activity;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				4096 /* GET_PERMISSIONS */).requestedPermissions);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf((LocationManager) app.getSystemService(LocationManager.class))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent().setClassName(app,
				System.getProperty("start.activity", "com.sl.fdq.activity.WelcomeActivity"));
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		activity = launch(intent);
		for (String step : System.getProperty("start.steps", "").split(",")) {
			if (!step.isEmpty()) {
				step(step);
			}
		}
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File(System.getProperty("build.dir", "target"), "start-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + activity.getClass().getName() + " drawn to " + file);
	}

	private Activity launch(Intent intent) throws Exception {
		Activity started = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		host(started);
		return started;
	}

	/** The host's part: runs the main looper, creates started services, opens started screens. */
	private void host(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(Class.forName(service.getComponent().getClassName())
					.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		ComponentName own = next == null ? null : next.getComponent();
		if (own != null && own.getPackageName().equals(from.getPackageName())
				&& !own.getClassName().endsWith("PermissionsActivity")) {
			activity = launch(next);
		}
	}

	/** The first view with this id that shows, as a finger finds it. */
	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void step(String step) throws Exception {
		if (step.equals("tag")) {
			for (String tag : System.getProperty("start.tags", "").split(";")) {
				String[] part = tag.split("/");
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(part[0]);
				shadowOf(device).setName(part[1]);
				for (BluetoothAdapter.LeScanCallback callback
						: shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
					callback.onLeScan(device, Integer.parseInt(part[2]), new byte[0]);
				}
			}
			host(activity);
			return;
		}
		String name = step.split("[=:]")[0];
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		View view = shown(activity.getWindow().getDecorView(), id != 0 ? id
				: activity.getResources().getIdentifier(name, "id", "android"));
		if (step.contains("=")) {
			((TextView) view).setText(step.substring(step.indexOf('=') + 1));
		} else if (step.contains(":")) {
			int n = Integer.parseInt(step.substring(step.indexOf(':') + 1));
			if (view instanceof ViewPager) {
				((ViewPager) view).setCurrentItem(n);
			} else if (view instanceof TabHost) {
				((TabHost) view).setCurrentTab(n);
			} else if (view instanceof SeekBar) {
				((SeekBar) view).setProgress(n);
			} else {
				AdapterView<?> list = (AdapterView<?>) view;
				list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
			}
		} else {
			view.performClick();
		}
		host(activity);
	}
}
