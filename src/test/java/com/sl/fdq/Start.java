package com.sl.fdq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, as a phone would (Bluetooth and GPS on,
 * permissions granted). It starts the launcher, or -Dstart.activity=CLASS with
 * -Dstart.extras=key=value,..., does the steps in -Dstart.steps (comma-separated), following the
 * app's own activities and services as the host starts them, and writes a picture of the screen
 * to target/start-NAME.png. A step on a view names its id: "id" clicks it, "id=text" types text,
 * "id:N" picks item/tab/page/progress N, "id@N" clicks the (N+1)th such view shown (in row N), "back"
 * presses Back. The tags of -Dstart.tags=MAC/name;... (see TagHost) act
 * in steps too: "tag" answers a running scan (at -Dstart.rssi, default -60), "tag.press" presses
 * their key, "tag.off" switches them off, "tag.signal=RSSI" sets their signal, "tag.drop" drops
 * the link; "wait=S" lets S seconds pass; "bluetooth.off" switches the phone's Bluetooth off;
 * "home" sends the app to the background. -Dstart.fix=LAT,LON[,ADDRESS] is the phone's position.
 * A screen that finishes hands its result back to the one that opened it.
 * -Dstart.qualifiers=fr (or any Robolectric qualifiers) sets the phone's language and screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private Activity activity;
	private final List<TagHost> tags = new ArrayList<>();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final Deque<Intent> requests = new ArrayDeque<>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone.ready();
		// Every sound file the app plays lasts 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		if (System.getProperty("start.qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
		}
		String[] fix = System.getProperty("start.fix", "").split(",", 3);
		if (fix.length > 1) {
			Phone.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix.length > 2 ? fix[2] : fix[0] + ", " + fix[1]);
		}
		for (String tag : System.getProperty("start.tags", "").split(";")) {
			if (!tag.isEmpty()) {
				tags.add(new TagHost(tag.split("/")[0], tag.split("/")[1]));
			}
		}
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
		System.out.println("start: " + activity.getClass().getName() + " drawn to " + file
				+ ", last toast: " + ShadowToast.getTextOfLatestToast());
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
				.getAllNotifications()) {
			System.out.println("start: notification " + notification.extras.get(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.get(Notification.EXTRA_TEXT));
		}
	}

	private Activity launch(Intent intent) throws Exception {
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		ActivityController<? extends Activity> started = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		screens.push(started);
		requests.push(intent);
		activity = started.setup().get();
		host(activity);
		return activity;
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
		} else if (from.isFinishing() && from == activity && screens.size() > 1) {
			// Back to the screen that opened this one, with its result.
			screens.pop().pause().stop().destroy();
			ActivityController<? extends Activity> back = screens.peek();
			back.restart();
			shadowOf(back.get()).receiveResult(requests.pop(), shadowOf(from).getResultCode(),
					shadowOf(from).getResultIntent());
			activity = back.resume().get();
			host(activity);
		}
	}

	/** The views with this id that show, as a finger finds them. */
	private static void shown(View view, int id, List<View> found) {
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shown(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	private void step(String step) throws Exception {
		if (step.equals("bluetooth.off")) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
			activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
			host(activity);
			return;
		}
		if (step.equals("back")) {
			activity.onBackPressed();
			host(activity);
			return;
		}
		if (step.equals("home")) {
			// The user leaves the app: its screen stops and its process goes to the background.
			screens.peek().pause().stop();
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
					activity.getPackageName(), 1, null);
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
			shadowOf((ActivityManager) activity.getSystemService(ActivityManager.class))
					.setProcesses(Collections.singletonList(process));
			return;
		}
		if (step.startsWith("tag") || step.startsWith("wait")) {
			String[] part = step.split("=");
			for (TagHost tag : tags) {
				if (step.equals("tag")) {
					tag.advertise(Integer.parseInt(System.getProperty("start.rssi", "-60")));
				} else if (step.equals("tag.press")) {
					tag.press();
				} else if (step.equals("tag.off")) {
					tag.switchOff();
				} else if (step.equals("tag.drop")) {
					tag.drop();
				} else if (part[0].equals("tag.signal")) {
					tag.signal(Integer.parseInt(part[1]));
				}
			}
			for (int i = 0; part[0].equals("wait") && i < Double.parseDouble(part[1]) * 10; i++) {
				// Time passes for the app's worker threads too.
				Thread.sleep(30);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			host(activity);
			return;
		}
		String name = step.split("[=:@]")[0];
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		List<View> views = new ArrayList<>();
		shown(activity.getWindow().getDecorView(), id != 0 ? id
				: activity.getResources().getIdentifier(name, "id", "android"), views);
		View view = views.get(step.contains("@") ? Integer.parseInt(step.substring(step.indexOf('@') + 1)) : 0);
		if (step.contains("=")) {
			((TextView) view).setText(step.substring(step.indexOf('=') + 1));
		} else if (step.contains(":")) {
			int n = Integer.parseInt(step.substring(step.indexOf(':') + 1));
			if (view instanceof ViewPager) {
				((ViewPager) view).setCurrentItem(n);
			} else if (view instanceof TabHost) {
				((TabHost) view).setCurrentTab(n);
			} else if (view instanceof SeekBar) {
				// A finger drags the bar to N.
				SeekBar bar = (SeekBar) view;
				float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
						* (float) (n - bar.getMin()) / (bar.getMax() - bar.getMin());
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
					bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
				}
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
