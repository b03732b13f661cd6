/*
 * Robolectric tests of the Record tab (tab 3): the double-press choice list and the recordings
 * list with playback and swipe delete. setUp builds the main screen on that tab. open(row) clicks
 * a row and builds whichever activity that click started, using the class named in the intent. The
 * recordings test makes one real file with RecordUtil and creates two more beside it. It gives
 * each file a modification time and registers media info so ShadowMediaPlayer can play it. It then
 * follows the adapter's private mPlayer field by reflection as the rows are clicked.
 */
package com.sl.fdq.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.utils.RecordUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.ready();
		main = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the Record tab's row and opens the screen it starts. */
	private Activity open(int row) throws Exception {
		// Earlier starts are cleared so the next started activity is the one from this click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The class is loaded by name and cast to an Activity subclass, so any row can be opened
		// this way.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void doublePressChoiceIsStoredAndMarkedOnReturn() throws Exception {
		SharedPreferences share = app.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		Activity choice = open(R.id.layDouble);
		ListView list = choice.findViewById(R.id.list_data);
		// On the first opening, row 0, the alarm, is marked.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chose).getVisibility());
		// Choosing row 1 stores radar_setting_record under "double" and must not broadcast
		// recordStop.
		shadowOf(list).performItemClick(1);
		assertEquals(R.string.radar_setting_record, share.getInt("double", 0));
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "recordStop".equals(i.getAction())));

		// A new choice screen must mark row 1 and unmark row 0.
		list = open(R.id.layDouble).findViewById(R.id.list_data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.chose).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.chose).getVisibility());
		// Back to the alarm: a recording under way is stopped.
		shadowOf(list).performItemClick(0);
		assertEquals(R.string.radar_setting_alarm, share.getInt("double", 0));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "recordStop".equals(i.getAction())));
	}

	private static ImageView play(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.imgPlay);
	}

	private static int icon(ListView list, int row) {
		// The looper is idled first so that icon changes posted by a click are visible;
		// getCreatedFromResId gives the drawable's resource id.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(play(list, row).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void recordingsNewestFirstPlayPauseResumeStopAndSwipeDelete() throws Exception {
		// Three recordings as the recorder leaves them, made on the 14th, 20th and 17th.
		RecordUtil.getInstance(null).startVoice();
		RecordUtil.getInstance(null).stopVoice();
		// Index 0 of getFileDir is the file just recorded; its folder receives the other two
		// files.
		File recorded = new File(RecordUtil.getInstance(null).getFileDir().get(0));
		long[] times = { 1699999200000L, 1700517600000L, 1700258400000L };
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			// Names follow yyyyMMdd_HHmmss plus .m4a. The first file is the real recording
			// renamed; the other two are new empty files.
			files[i] = new File(recorded.getParent(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(times[i]) + ".m4a");
			assertTrue(i == 0 ? recorded.renameTo(files[i]) : files[i].createNewFile());
			files[i].setLastModified(times[i]);
			// A duration of 5000 ms lets each file be prepared, and playback ends after 5 seconds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getPath()),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
		}

		Activity recordings = open(R.id.layRecord);
		ListView list = recordings.findViewById(R.id.list_data);
		shadowOf(Looper.getMainLooper()).idle();
		// times[1] is the largest value, times[2] the next and times[0] the smallest, so the rows
		// must show files 1, 2 and 0 in that order.
		int[] newestFirst = { 1, 2, 0 };
		for (int row = 0; row < 3; row++) {
			assertEquals(date.format(times[newestFirst[row]]),
					((TextView) list.getChildAt(row).findViewById(R.id.tvDate)).getText().toString());
		}

		// The list's adapter is a wrapper, and the player is held by the adapter it wraps.
		Object adapter = ((android.widget.WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0 plays files[1]. The first click starts playback and shows the stop icon, the
		// second pauses, and the third resumes.
		play(list, 0).performClick();
		MediaPlayer player = ReflectionHelpers.getField(adapter, "mPlayer");
		assertEquals(State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(files[1].getPath()), shadowOf(player).getDataSource());
		assertEquals(R.drawable.ic_play_stop, icon(list, 0));
		play(list, 0).performClick();
		assertEquals(State.PAUSED, shadowOf(player).getState());
		assertEquals(R.drawable.ic_play_start, icon(list, 0));
		play(list, 0).performClick();
		assertEquals(State.STARTED, shadowOf(player).getState());

		// Another row stops the first and plays its own file to the end.
		play(list, 2).performClick();
		// The first player must be ended and replaced by a new player on files[0], the file of row
		// 2, and each row's icon must follow.
		assertEquals(State.END, shadowOf(player).getState());
		player = ReflectionHelpers.getField(adapter, "mPlayer");
		assertEquals(DataSource.toDataSource(files[0].getPath()), shadowOf(player).getDataSource());
		assertEquals(R.drawable.ic_play_start, icon(list, 0));
		assertEquals(R.drawable.ic_play_stop, icon(list, 2));
		// Six seconds exceeds the 5-second duration, so completion must clear mPlayer and restore
		// the start icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(ReflectionHelpers.getField(adapter, "mPlayer"));
		assertEquals(R.drawable.ic_play_start, icon(list, 2));

		// The delete item of the middle row's swipe menu removes its file and the list is read again.
		play(list, 1).performClick();
		player = ReflectionHelpers.getField(adapter, "mPlayer");
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		assertFalse(files[2].exists());
		assertEquals(State.END, shadowOf(player).getState());
		shadowOf(Looper.getMainLooper()).idle();
		// The list is read again: 2 rows remain, and row 1 is now the oldest recording, times[0].
		assertEquals(2, list.getCount());
		assertEquals(date.format(times[0]), ((TextView) list.getChildAt(1).findViewById(R.id.tvDate)).getText().toString());
	}
}
