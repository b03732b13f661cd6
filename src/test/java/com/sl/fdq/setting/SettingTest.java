/*
 * Checks the Setting tab of the main screen and the screens it opens, running every activity under
 * Robolectric: the pickers for scan time, distance unit, map and ring, the ring preview and the
 * alarm sound, the help page for each language and the terms page. The helpers drive each picker
 * the way Android would. A click on a row starts the picker. The picked item ends it, and its
 * result is handed back to the main screen. Each setting is then checked in the shared-preferences
 * file, in the row text, and as the check mark when the picker is opened again.
 */
package com.sl.fdq.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.activity.AlertDialogActivity;
import com.sl.fdq.activity.HelpActivity;
import com.sl.fdq.activity.HelpInfoActivity;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.activity.RadarUnitAcitivity;
import com.sl.fdq.activity.RingChooseActivity;
import com.sl.fdq.adpater.DeviceAdapter;
import com.sl.fdq.entity.DeviceEntity;
import com.sl.fdq.utils.RingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private Application app;
	private SharedPreferences share;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.ready();
		// The settings are read back from this preferences file under the keys frequency, unit,
		// maptype and alrm_ring_item.
		share = app.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
	}

	/**
	 * Switches the tab host to index 4, the Setting tab. It then drains the main looper so the
	 * tab's fragment is attached before its views are looked up.
	 */
	private static MainActivity settingTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Starts the activity named by the intent's component, with that same intent, and runs it
	 * through setup so its views exist. Class.forName throws if that class cannot be found.
	 */
	private static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Taps the Setting row, picks item n in the picker it opens and hands its result back. */
	private static Intent pick(MainActivity main, int row, int n) throws Exception {
		// Without this clear, the result intent read below could be one an earlier click started
		// rather than this row's picker.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity picker = open(started.intent);
		shadowOf((ListView) picker.findViewById(R.id.list_data)).performItemClick(n);
		// A pick may end the picker by itself. If it does not, the back press makes it finish, so
		// a result code and intent exist either way.
		if (!picker.isFinishing()) {
			picker.onBackPressed();
		}
		// Delivers the picker's result to the main screen's result handler, as the system would on
		// return.
		shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return started.intent;
	}

	/** The rows of a picker that show the check mark. */
	private static String marked(Activity picker) {
		// Draining the looper first lets the list lay out its rows. getChildCount only counts rows
		// that exist as child views.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = picker.findViewById(R.id.list_data);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.chose).getVisibility() == View.VISIBLE) {
				rows.append(i);
			}
		}
		// Gives the indices of the marked rows joined together, e.g. "2" when only the third row
		// shows the mark, or "" when none does.
		return rows.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachPickerStoresThePickTheRowShowsItAndReopenedMarksIt() throws Exception {
		MainActivity main = settingTab();
		// These are the values the tab shows before anything is picked.
		assertEquals("5.0s", text(main, R.id.radar_time));
		assertEquals(main.getString(R.string.foot), text(main, R.id.radar_unit));
		assertEquals(main.getString(R.string.ring_01), text(main, R.id.tv_ring));
		// Each entry holds the row to tap, the item to pick, the text view showing the setting and
		// its expected text. For example, item 0 of the time picker shows "1.0s" and stores "1.0"
		// under frequency.
		Object[][] rows = { { R.id.ly_radar_information, 0, R.id.radar_time, "1.0s" },
				{ R.id.ly_radar_unit, 1, R.id.radar_unit, main.getString(R.string.mi) },
				{ R.id.ly_radar_map, 1, R.id.radar_map, main.getString(R.string.baidumap) },
				{ R.id.lay_ring, 2, R.id.tv_ring, main.getString(R.string.ring_03) } };
		for (Object[] row : rows) {
			Intent picker = pick(main, (Integer) row[0], (Integer) row[1]);
			assertEquals(row[3], text(main, (Integer) row[2]));
			// A fresh picker built from the same intent must mark exactly the item picked before.
			assertEquals(row[1].toString(), marked(open(picker)));
		}
		assertEquals("1.0", share.getString("frequency", null));
		assertEquals("m", share.getString("unit", null));
		// The map choice is stored as the string resource id of its name, not as an index.
		assertEquals(R.string.baidumap, share.getInt("maptype", 0));
		// Ring item 2 is stored as 3 and shown as ring_03.
		assertEquals(3, share.getInt("alrm_ring_item", 0));

		// The tab shown again reads the same values back.
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Leaving the tab and coming back rebuilds its views, so the texts must now come from what
		// was stored.
		tabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		tabs.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		for (Object[] row : rows) {
			assertEquals(row[3], text(main, (Integer) row[2]));
		}
	}

	@Test
	public void unitPickedIsTheUnitOfTheHomeListDistances() {
		DeviceEntity tag = new DeviceEntity();
		tag.setMac("00:11:22:33:44:55");
		tag.setName("Keys");
		tag.setState(2);
		tag.setAlarm_distance(10);
		ArrayList<DeviceEntity> tags = new ArrayList<DeviceEntity>();
		tags.add(tag);
		// The unit picker also serves as the adapter's context. The adapter is built before the
		// pick, so the second getView shows whether the unit is read each time a row is drawn.
		RadarUnitAcitivity unit = Robolectric.setupActivity(RadarUnitAcitivity.class);
		DeviceAdapter adapter = new DeviceAdapter(tags, unit);

		View row = adapter.getView(0, null, new FrameLayout(unit));
		// With the default foot unit, the stored distance of 10 is shown as "32".
		assertEquals("32", ((TextView) row.findViewById(R.id.tvdistance)).getText().toString());
		assertEquals("ft", ((TextView) row.findViewById(R.id.tv_unit)).getText().toString());
		// Item 1 is metres. The same entity then shows its distance of 10 unchanged.
		shadowOf((ListView) unit.findViewById(R.id.list_data)).performItemClick(1);
		row = adapter.getView(0, null, new FrameLayout(unit));
		assertEquals("10", ((TextView) row.findViewById(R.id.tvdistance)).getText().toString());
		assertEquals("m", ((TextView) row.findViewById(R.id.tv_unit)).getText().toString());
	}

	@Test
	public void eachRingTappedIsPreviewedAndThePickedOneIsWhatAlarmsRing() {
		RingChooseActivity rings = Robolectric.setupActivity(RingChooseActivity.class);
		// RingUtil's static SoundPool is read by reflection so its shadow can report which raw
		// resources were played.
		SoundPool pool = ReflectionHelpers.getStaticField(RingUtil.class, "soundPool");
		shadowOf(pool).clearPlayed();
		ListView list = rings.findViewById(R.id.list_data);
		// Tapping item n previews ring0(n+1): item 1 plays ring02 and item 4 plays ring05.
		shadowOf(list).performItemClick(1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ring02));
		shadowOf(list).performItemClick(4);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ring05));
		// Only the last ring tapped keeps the mark.
		assertEquals("4", marked(rings));
		rings.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(rings).getResultCode());

		shadowOf(pool).clearPlayed();
		// An alarm screen for a lost tag must play the ring picked above, ring05, and not the
		// alarm sound.
		Robolectric.buildActivity(AlertDialogActivity.class, new Intent(app, AlertDialogActivity.class)
				.putExtra("mac", "00:11:22:33:44:55").putExtra("name", "Keys").putExtra("msg", "lost")
				.putExtra("from", "lost")).setup();
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ring05));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.alarm));
	}

	@Test
	public void helpShowsThePageOfThePhonesLanguage() {
		// Each language qualifier is paired with the one layout expected visible. German has no
		// page of its own and gets lay_us.
		String[][] pages = { { "zh", "lay_zh" }, { "nl", "lay_hl" }, { "fr", "lay_fa" }, { "de", "lay_us" } };
		int[] all = { R.id.lay_zh, R.id.lay_hl, R.id.lay_fa, R.id.lay_us };
		for (String[] page : pages) {
			RuntimeEnvironment.setQualifiers(page[0]);
			HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
			for (int id : all) {
				// The message names the language and the view. A view must be visible exactly when
				// it is the page expected.
				assertEquals(page[0] + " " + help.getResources().getResourceEntryName(id),
						help.getResources().getResourceEntryName(id).equals(page[1]),
						help.findViewById(id).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void termsShowInEnglishOnlyAndOpenTheTermsPage() throws Exception {
		MainActivity main = settingTab();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.ly_radar_information_tiaojian).performClick();
		Intent terms = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpInfoActivity.class.getName(), terms.getComponent().getClassName());
		Activity page = open(terms);
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText appends to found. The back control from the second search lands at
		// index 1 only if the first search added exactly one view.
		page.getWindow().getDecorView().findViewsWithText(found, page.getString(R.string.help_info_text),
				View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.get(0).isShown());
		page.getWindow().getDecorView().findViewsWithText(found, page.getString(R.string.help_info_back),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(1).performClick();
		assertTrue(page.isFinishing());

		// Under French the terms row is hidden and the help row is shown in its place.
		RuntimeEnvironment.setQualifiers("fr");
		main = settingTab();
		assertFalse(main.findViewById(R.id.ly_radar_information_tiaojian).isShown());
		assertTrue(main.findViewById(R.id.ly_radar_information_help).isShown());
	}
}
