/*
 * Robolectric tests of the camera screen and its burst settings. The tests read results from two
 * places: the shared preferences file returned by share(), and the number of files in the public
 * DCIM/Camera folder returned by pictures(). The first test stores a burst of 3 pictures at a
 * 2-second interval, clicks the shutter and counts pictures as the main looper is idled. The
 * second test switches the main screen's tabs and presses a connected tag. The last test drags the
 * settings sliders and checks what OK and Cancel leave in the preferences.
 */
package com.sl.fdq.camera;

import static com.sl.fdq.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.TagHost;
import com.sl.fdq.activity.CameraActivity;
import com.sl.fdq.activity.CameraSetActivity;
import com.sl.fdq.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * The tests expect the screens to write the page, is_camera, picture_number and interval_time
	 * keys into this private file, so the name must match.
	 */
	private static SharedPreferences share() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
	}

	private static int pictures() {
		// File.list returns null while the folder does not exist, for example before the first
		// picture, so that case counts as 0 pictures.
		String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").list();
		return names == null ? 0 : names.length;
	}

	@Test
	public void shutterTakesTheSetNumberOfPicturesAtTheSetInterval() {
		// These values are stored before the screen starts, and the counts below follow from them:
		// one picture at once, the second at 2000 ms, the third later, and never a fourth.
		share().edit().putInt("picture_number", 3).putInt("interval_time", 2).commit();
		CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
		// Opening the camera screen is expected to set page to 2 and is_camera to true.
		assertEquals(2, share().getInt("page", 0));
		assertTrue(share().getBoolean("is_camera", false));

		camera.findViewById(R.id.camera_shutter).performClick();
		// idle(0) runs only what is already due, so the first picture must be taken straight from
		// the click.
		idle(0);
		assertEquals(1, pictures());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("/DCIM/Camera/IMG_"));
		// A total of 1999 is one short of the 2-second interval, so the count is still 1; the
		// idle(1) below reaches 2000 and brings the second picture.
		idle(1999);
		assertEquals(1, pictures());
		idle(1);
		assertEquals(2, pictures());
		// A long wait shows that the burst stops at the stored number 3.
		idle(10000);
		assertEquals(3, pictures());

		camera.findViewById(R.id.camera_setting).performClick();
		assertEquals(CameraSetActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	/** A connected tag's single press is the shutter while the camera tab shows; other tabs give page 1 back. */
	@Test
	public void tagSinglePressTakesAPictureOnlyWhileTheCameraTabShows() throws Exception {
		Phone.ready();
		TagHost tag = new TagHost("00:11:22:33:44:01", "Keys");
		MainActivity main = Phone.main().get();
		tag.advertise(-50);
		idle(7000);
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// The camera tab (index 1) is shown before each switch, so every other tab starts from
		// page 2 with is_camera true. It must then set page back to 1 and clear is_camera. The
		// default of true in getBoolean makes a missing key fail the check.
		for (int tab = 0; tab < 6; tab++) {
			tabs.setCurrentTab(1);
			idle(0);
			assertEquals(2, share().getInt("page", 0));
			assertTrue(share().getBoolean("is_camera", false));
			if (tab != 1) {
				tabs.setCurrentTab(tab);
				idle(0);
				assertEquals("tab " + tab, 1, share().getInt("page", 0));
				assertFalse(share().getBoolean("is_camera", true));
			}
		}
		tabs.setCurrentTab(1);
		idle(0);
		// A press while the camera tab shows must add one picture within 1500.
		tag.press();
		idle(1500);
		assertEquals(1, pictures());

		tabs.setCurrentTab(0);
		idle(0);
		// The same press on tab 0 must leave the count at 1.
		tag.press();
		idle(1500);
		assertEquals(1, pictures());
	}

	/** A finger drags the bar from one end to the other. */
	private static void drag(Activity activity, int id, boolean toEnd) {
		SeekBar bar = activity.findViewById(id);
		// The finger starts at x 0 or at the full width and ends at the other edge, at mid-height,
		// so the progress ends at the bar's minimum or maximum.
		float from = toEnd ? 0 : bar.getWidth(), to = toEnd ? bar.getWidth() : 0, y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp; down, move and up are enough for the bar to follow
		// the finger.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
	}

	@Test
	public void burstSettingsAreKeptOnOkNotOnCancelAndReadBack() {
		CameraSetActivity set = Robolectric.setupActivity(CameraSetActivity.class);
		assertEquals(2, share().getInt("page", 0));
		// Both bars go to their maximum. Burst is stored as progress plus 1: progress 9 reads back
		// as "Burst: 10 photo(s)", and dragging to 0 shows 1. Interval is stored as the progress
		// itself, 10.
		drag(set, R.id.seek_bar_conti, true);
		drag(set, R.id.seek_bar_interval, true);
		set.findViewById(R.id.camera_dialog_ok).performClick();
		assertTrue(set.isFinishing());
		assertEquals(10, share().getInt("picture_number", 0));
		assertEquals(10, share().getInt("interval_time", 0));

		// A new screen reads the stored values back into the bars and their titles.
		set = Robolectric.setupActivity(CameraSetActivity.class);
		assertEquals(9, ((SeekBar) set.findViewById(R.id.seek_bar_conti)).getProgress());
		assertEquals(10, ((SeekBar) set.findViewById(R.id.seek_bar_interval)).getProgress());
		assertEquals("Burst: 10 photo(s)", ((TextView) set.findViewById(R.id.camera_dialog_conti_title)).getText().toString());
		assertEquals("Interval: 10 s", ((TextView) set.findViewById(R.id.camera_dialog_interval_title)).getText().toString());
		drag(set, R.id.seek_bar_conti, false);
		assertEquals("Burst: 1 photo(s)", ((TextView) set.findViewById(R.id.camera_dialog_conti_title)).getText().toString());
		// Cancel finishes the screen but keeps picture_number at the 10 saved by OK, although the
		// bar showed 1.
		set.findViewById(R.id.camera_dialog_cancle).performClick();
		assertTrue(set.isFinishing());
		assertEquals(10, share().getInt("picture_number", 0));
	}
}
