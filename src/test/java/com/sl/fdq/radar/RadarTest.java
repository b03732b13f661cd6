/*
 * Robolectric tests of the radar: the main screen's radar tab (tab 5), the alert that pauses the
 * sweep animation, RadarInfomationActivity drawing the tags from their signal, and the end of that
 * screen's polling thread. mainWithConnectedTags() builds two TagHosts and has them advertise at
 * -50 and -90. After idle(7000) for the scan, it gives signals of -50 and -94 and idles 10000, so
 * both tags end up connected with Bag far off. The keys and bag fields are set by that helper, so
 * a test must call it before switching a tag off or reading its mac.
 */
package com.sl.fdq.radar;

import static com.sl.fdq.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.TagHost;
import com.sl.fdq.activity.AlertDialogActivity;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.activity.RadarInfomationActivity;
import com.sl.fdq.base.UILApplication;
import com.sl.fdq.bean.DeviceBean;
import com.sl.fdq.widget.Coordinates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	/**
	 * Set only by mainWithConnectedTags(), so they are null until it runs.
	 */
	private TagHost keys;
	private TagHost bag;

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The main screen and its service after a scan that both tags answered; they connect, Bag far off. */
	private ActivityController<MainActivity> mainWithConnectedTags() throws Exception {
		Phone.ready();
		keys = new TagHost("00:11:22:33:44:01", "Keys");
		bag = new TagHost("00:11:22:33:44:02", "Bag");
		ActivityController<MainActivity> main = Phone.main();
		keys.advertise(-50);
		bag.advertise(-90);
		idle(7000);
		// These signals are what the drawing test later finds as lengths 50.0 and 94.0.
		keys.signal(-50);
		bag.signal(-94);
		idle(10000);
		return main;
	}

	@Test
	public void radarTabShowsEachConnectedTagInASlotThatOpensIt() throws Exception {
		// A frequency of "2" is stored before main is built; the unit check below shows that the
		// slots refresh every 2000 ms.
		RuntimeEnvironment.getApplication().getSharedPreferences("flyjiang_microcontroller", 0).edit()
				.putString("frequency", "2").commit();
		ActivityController<MainActivity> controller = mainWithConnectedTags();
		MainActivity main = controller.get();
		// With Keys switched off, Bag is expected alone in slot 1 and slot 2 is hidden.
		keys.switchOff();
		idle(1000);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(5);
		idle(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.radar_lay_1).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.radar_lay_2).getVisibility());
		assertEquals("Bag", text(main, R.id.radar_name_1));
		assertEquals("32ft", text(main, R.id.radar_distance_1));

		// metres chosen in the settings show from the next refresh, one frequency later
		RuntimeEnvironment.getApplication().getSharedPreferences("flyjiang_microcontroller", 0).edit()
				.putString("unit", "m").commit();
		// The unit change takes effect only at the next refresh: after 1999 the text still reads
		// 32ft, and one more step gives "10m".
		idle(1999);
		assertEquals("32ft", text(main, R.id.radar_distance_1));
		idle(1);
		assertEquals("10m", text(main, R.id.radar_distance_1));

		// All earlier started activities are drained, so the next one comes from the slot click.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.radar_lay_1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), open.getComponent().getClassName());
		// The slot must open ConnectActivity for the tag it shows, passed as the "mac" extra.
		assertEquals(bag.mac, open.getStringExtra("mac"));
	}

	@Test
	public void closingAnAlertRestartsTheSweep() throws Exception {
		ActivityController<MainActivity> controller = mainWithConnectedTags();
		MainActivity main = controller.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(5);
		idle(0);
		View sweep = main.findViewById(R.id.imageView3);
		assertNotNull(sweep.getAnimation());
		keys.switchOff();
		idle(1000);
		Intent alert;
		// Earlier starts are skipped until the AlertDialogActivity raised by the switch-off is
		// found.
		while (!(alert = shadowOf(main).getNextStartedActivity()).getComponent().getClassName()
				.equals(AlertDialogActivity.class.getName())) {
		}
		// main is paused as the dialog covers it. The sweep must stay stopped through confirm and
		// main's resume, and must restart only once the dialog is destroyed and the looper idles.
		controller.pause();
		ActivityController<AlertDialogActivity> dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
		assertNull(sweep.getAnimation());
		dialog.get().findViewById(R.id.confirm_btn).performClick();
		controller.resume();
		assertNull(sweep.getAnimation());
		dialog.pause().stop().destroy();
		idle(0);
		assertNotNull(sweep.getAnimation());
	}

	@Test
	public void radarInformationDrawsTheConnectedTagsFromTheirSignalAndThePollingRedrawsIt() throws Exception {
		mainWithConnectedTags();
		// Only create runs here. The loop waits in real time, up to 1000 times 10 ms, for the
		// screen's thread to queue message 0 before the rest of the lifecycle runs.
		ActivityController<RadarInfomationActivity> screen = Robolectric.buildActivity(RadarInfomationActivity.class).create();
		// The screen reads the tags on a thread of its own: wait (real time) for the redraw it asks.
		for (int wait = 0; !RadarInfomationActivity.mHandler.hasMessages(0) && wait < 1000; wait++) {
			Thread.sleep(10);
		}
		RadarInfomationActivity radar = screen.start().postCreate(null).resume().visible().get();
		Coordinates view = radar.findViewById(R.id.myView1);
		// The invalidated flag is cleared first, so the 4000 ms idle proves that the polling
		// redraws the view.
		shadowOf(view).clearWasInvalidated();
		idle(4000);
		assertTrue(shadowOf(view).wasInvalidated());

		// Drawing into a bitmap of the view's size runs its draw code. The tags are expected in
		// order Keys then Bag, with lengths 50.0 and 94.0 from signals of -50 and -94, and a
		// recorded position for Bag.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		ArrayList<DeviceBean> drawn = UILApplication.getInstance().getInfos();
		assertEquals(2, drawn.size());
		assertEquals(keys.mac, drawn.get(0).getAddress());
		assertEquals(50.0, drawn.get(0).getLengths().get(0), 0);
		assertEquals(94.0, drawn.get(1).getLengths().get(0), 0);
		assertTrue(Coordinates.devicePositions.containsKey(bag.mac));
	}

	@Test
	public void aTagThatGoesLeavesItsSlotAtTheNextRefresh() throws Exception {
		MainActivity main = mainWithConnectedTags().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(5);
		idle(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.radar_lay_2).getVisibility());
		// After Keys goes and 5000 has passed, slot 2 must be hidden and Bag must fill slot 1.
		keys.switchOff();
		idle(5000);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.radar_lay_2).getVisibility());
		assertEquals("Bag", text(main, R.id.radar_name_1));
	}

	@Test
	public void closingRadarInformationEndsItsPollingThread() throws Exception {
		Phone.ready();
		// The threads that exist before the screen are recorded so that only threads started
		// afterwards are inspected.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<RadarInfomationActivity> screen = Robolectric.buildActivity(RadarInfomationActivity.class).setup();
		screen.pause().stop().destroy();
		boolean polling = true;
		// The loop waits up to 30 times 100 ms. It fails if any new thread still has a stack frame
		// whose class name starts with RadarInfomationActivity's, which covers its inner classes
		// too.
		for (int wait = 0; polling && wait < 30; wait++) {
			Thread.sleep(100);
			polling = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement at : before.contains(thread) ? new StackTraceElement[0] : thread.getStackTrace()) {
					polling |= at.getClassName().startsWith(RadarInfomationActivity.class.getName());
				}
			}
		}
		assertFalse(polling);
	}
}
