/*
 * Tests the home list, the scan and the detail screen against TagHost tags, which advertise,
 * answer the connection and record what is written to them. scan creates the main screen on its
 * first call and reuses it afterwards, so a rescan updates the same list. detail(int) therefore
 * needs a scan first. Results are read from rows freshly built by the adapter, from the device_set
 * table, from the application's broadcasts and from the tags themselves.
 */
package com.sl.fdq.tags;

import static com.sl.fdq.Phone.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.city.list.db.DatabaseHelper;
import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.TagHost;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.service.UartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Scan and list tags, connect and disconnect them, the tag's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	private Application app;
	private MainActivity main;
	/**
	 * Recreated before each test, so every test starts from a tag named "iTag" with a fixed
	 * address.
	 */
	private TagHost tag;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.ready();
		tag = new TagHost("00:11:22:33:44:55", "iTag");
	}

	/** The main screen and the service it starts, then a scan that the tags answer. */
	private void scan(TagHost... tags) {
		// Only the first call creates the main screen. Later calls tap scan again on the same
		// screen, so its list shows what the rescan kept.
		if (main == null) {
			main = Phone.main().get();
		}
		main.findViewById(R.id.btn_scan).performClick();
		for (TagHost each : tags) {
			each.advertise(-60);
		}
		// Gives the scan, and the connections it starts, 7000 ms via Phone.idle before anything is
		// read.
		idle(7000);
	}

	private ListView list() {
		return main.findViewById(R.id.lvdevice);
	}

	private ViewGroup row(int n) {
		// Builds a fresh row from the adapter instead of reading an on-screen child, so it
		// reflects the current data even when the list has not laid out.
		return (ViewGroup) list().getAdapter().getView(n, null, list());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private ActivityController<ConnectActivity> detail(String mac) {
		return Robolectric.buildActivity(ConnectActivity.class,
				new Intent(app, ConnectActivity.class).putExtra("mac", mac)).setup();
	}

	/** The row tapped: its detail screen, as the home page starts it. */
	private ActivityController<ConnectActivity> detail(int n) {
		list().performItemClick(null, n, n);
		Intent next;
		// Skips started intents with no component or for another class, so the ConnectActivity
		// intent of this tap is the one built.
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (next.getComponent() == null || !next.getComponent().getClassName().equals(ConnectActivity.class.getName()));
		return Robolectric.buildActivity(ConnectActivity.class, next).setup();
	}

	private String column(String mac, String column) {
		Cursor cursor = DatabaseHelper.getInstance(app).select("device_set", null, "mac = ?",
				new String[] { mac }, null, null, null, null);
		// Null when the table has no row for the mac. The tests use this to check that a tag was
		// deleted.
		String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		cursor.close();
		return value;
	}

	private long broadcasts(String action) {
		// Counts every broadcast with this action the application has sent since the test began.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	@Test
	public void scanListsTheTagAndSwipeDeleteRemovesItUntilTheNextScan() {
		scan(tag);
		ViewGroup row = row(0);
		assertEquals("iTag", text(row, R.id.tvname));
		assertEquals(app.getString(R.string.state_connected), text(row, R.id.tvstate));
		assertEquals("80%", text(row, R.id.tvelectricity));
		assertEquals("0", text(row, R.id.tvdistance));
		assertEquals("ft", text(row, R.id.tv_unit));

		// The row's second child is its delete control. Tapping it removes the tag from the list
		// and from device_set, but the next scan lists and stores it again.
		row.getChildAt(1).performClick();
		idle(1000);
		assertEquals(0, list().getAdapter().getCount());
		assertNull(column(tag.mac, "name"));

		scan(tag);
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("iTag", column(tag.mac, "name"));
	}

	@Test
	public void withBluetoothOffTheHomePageToastsAndDoesNotScan() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		scan(tag);
		assertEquals(app.getString(R.string.manage_device_cant_conn_blue), ShadowToast.getTextOfLatestToast());
		// No LE scan callback was registered, so no scan was started.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void connectAndDisconnectShowOnTheRowAndTheDetailScreen() {
		scan(tag); // the scan connects the tags it lists
		ActivityController<ConnectActivity> detail = detail(0);
		assertEquals(app.getString(R.string.connect_text_stop_connected), text(detail.get(), R.id.tv_connect_start_or_stop));
		assertEquals("80%", text(detail.get(), R.id.tvelectricity));
		// The tag sends level 55 on the battery characteristic. Both the detail screen and the
		// home row must show it.
		tag.send(UartService.BATTERY_SERVICE, UartService.BATTERY_LEVEL, (byte) 55);
		idle(2000);
		assertEquals("55%", text(detail.get(), R.id.tvelectricity));
		assertEquals("55%", text(row(0), R.id.tvelectricity));

		detail.get().findViewById(R.id.connect_or_dis_btn).performClick();
		idle(3000);
		assertEquals(app.getString(R.string.connect_text_start_connected), text(detail.get(), R.id.tv_connect_start_or_stop));
		assertEquals(app.getString(R.string.state_Unconnected), text(row(0), R.id.tvstate));

		// Tapping the row's alarm view connects the tag again. The detail screen, still open,
		// follows the change.
		row(0).findViewById(R.id.tvalarm).performClick();
		idle(1000);
		assertEquals(app.getString(R.string.state_connected), text(row(0), R.id.tvstate));
		assertEquals(app.getString(R.string.connect_text_stop_connected), text(detail.get(), R.id.tv_connect_start_or_stop));
	}

	@Test
	public void aFourthTagIsRefusedUntilOneOfThreeDisconnects() {
		TagHost fourth = new TagHost("00:11:22:33:44:58", "D");
		scan(tag, new TagHost("00:11:22:33:44:56", "B"), new TagHost("00:11:22:33:44:57", "C"), fourth);
		// Four tags advertise, but the list holds only three.
		assertEquals(3, list().getAdapter().getCount());
		ActivityController<ConnectActivity> detail = detail(fourth.mac);
		detail.get().findViewById(R.id.connect_or_dis_btn).performClick();
		idle(1000);
		assertEquals(app.getString(R.string.no_more_three), ShadowToast.getTextOfLatestToast());
		// A null gatt means no connection was ever opened to the fourth tag.
		assertNull(fourth.gatt);

		// Disconnecting the first row's tag frees a place, so the same connect tap on the fourth
		// now succeeds.
		detail(0).get().findViewById(R.id.connect_or_dis_btn).performClick();
		idle(3000);
		detail = detail(fourth.mac);
		detail.get().findViewById(R.id.connect_or_dis_btn).performClick();
		idle(1000);
		assertNotNull(fourth.gatt);
		assertEquals("0", column(fourth.mac, "state"));
		assertEquals(app.getString(R.string.connect_text_stop_connected), text(detail.get(), R.id.tv_connect_start_or_stop));
	}

	@Test
	public void findRingsTheTagEveryTenSecondsUntilStopped() {
		scan(tag);
		ConnectActivity detail = detail(0).get();
		detail.findViewById(R.id.detail_search).performClick();
		idle(1000);
		// The find tap writes 2 to the tag.
		assertArrayEquals(new byte[] { 2 }, tag.written());
		assertEquals(app.getString(R.string.search_device_stop_tv), text(detail, R.id.tv_search_start_or_stop));
		idle(10000);
		// Two alarm broadcasts in eleven seconds: one at the tap and one ten seconds later.
		assertEquals(2, broadcasts("find.devicel.alarm.on"));

		detail.findViewById(R.id.detail_search).performClick();
		idle(20000);
		// Stopping writes 0. No further alarm broadcasts follow in the 20 s after.
		assertArrayEquals(new byte[] { 0 }, tag.written());
		assertEquals(2, broadcasts("find.devicel.alarm.on"));
		assertEquals(app.getString(R.string.search_device_start_tv), text(detail, R.id.tv_search_start_or_stop));
	}

	private static void touch(View view, int action, int progress) {
		// Maps a progress value to an x inside the bar's padding. For example, 30 on a bar 200
		// wide with 10 padding each side gives 10 + 0.3 × 180 = 64.
		float x = view.getPaddingLeft() + progress / 100f * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	@Test
	public void detailSettingsAreStoredTheNameIsSentOnLeavingAndDeleteReturnsHome() {
		scan(tag);
		ActivityController<ConnectActivity> detail = detail(0);
		View antiLost = detail.get().findViewById(R.id.connect_start_or_stop_lost);
		antiLost.performClick();
		assertEquals("1", column(tag.mac, "losting"));
		antiLost.performClick();
		assertEquals("0", column(tag.mac, "losting"));

		// A finger from far (100) held near 30 while the tag's signal is polled, then lifted.
		SeekBar bar = detail.get().findViewById(R.id.distance_seekbar);
		// A new tag's alarm distance starts at the far end, 100.
		assertEquals(100, bar.getProgress());
		touch(bar, MotionEvent.ACTION_DOWN, 30);
		idle(5000);
		// While the finger is held, the alarm_str column reads "2". Lifting it stores "0".
		assertEquals("2", column(tag.mac, "alarm_str"));
		touch(bar, MotionEvent.ACTION_UP, 30);
		assertEquals("0", column(tag.mac, "alarm_str"));

		((EditText) detail.get().findViewById(R.id.editText1)).setText("Keys");
		// Pausing the screen stores the edited name and writes its bytes to the tag.
		detail.pause();
		idle(1000);
		assertEquals("Keys", column(tag.mac, "name"));
		assertArrayEquals("Keys".getBytes(), tag.written());

		detail.resume();
		detail.get().findViewById(R.id.detail_delete).performClick();
		// The delete asks for confirmation. Its done button removes the tag, closes the screen and
		// hides the now empty list.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
		idle(1000);
		assertTrue(detail.get().isFinishing());
		assertNull(column(tag.mac, "name"));
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void aPictureFromTheAlbumIsCroppedSavedAndShown() throws Exception {
		scan(tag);
		ActivityController<ConnectActivity> detail = detail(0);
		ShadowActivity screen = shadowOf(detail.get());
		detail.get().findViewById(R.id.connect_device).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lay_Album).performClick();
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		// A 300×240 album picture, which the screen must send on to crop rather than use directly.
		write(300, 240, picked);
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop app writes its 200x200 square where it is asked to.
		write(200, 200, new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		ImageView picture = detail.get().findViewById(R.id.connect_device);
		assertEquals(200, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		detail.pause();
		idle(1000);
		// After the pause, the path stored under image_url decodes to the same 200-wide picture.
		assertEquals(200, BitmapFactory.decodeFile(column(tag.mac, "image_url")).getWidth());
	}

	/** A real JPEG picture file of this size. */
	private static void write(int width, int height, File file) throws Exception {
		// Writes a black RGB image of this size, encoded as JPEG.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	@Test
	public void aNewRowReadsWithTheTableDefaultsFromTheOneFileAfterClose() {
		// A second helper, not the getInstance one, inserts a row with only mac and name and is
		// then closed. The test expects the detail screen to read that row back, with every other
		// column at the table's default.
		DatabaseHelper own = new DatabaseHelper(app, null, null, 1);
		Map<String, String> row = new HashMap<String, String>();
		row.put("mac", tag.mac);
		row.put("name", "iTag");
		own.insert("device_set", row);
		own.close();

		ConnectActivity detail = detail(tag.mac).get();
		assertEquals("iTag", text(detail, R.id.connect_title));
		// The defaults read back as a battery of 0%, a distance of 100 and the not-connected text.
		assertEquals("0%", text(detail, R.id.tvelectricity));
		assertEquals(100, ((SeekBar) detail.findViewById(R.id.distance_seekbar)).getProgress());
		assertEquals(app.getString(R.string.connect_text_start_connected), text(detail, R.id.tv_connect_start_or_stop));
	}

	@Test
	public void aTagBeingConnectedStaysListedAfterTheNextScan() {
		scan(tag);
		detail(0).get().findViewById(R.id.connect_or_dis_btn).performClick();
		idle(3000);
		// The interceptor never answers, so the next connect tap leaves the tag connecting.
		shadowOf(tag.device).setGattConnectionInterceptor(gatt -> { }); // out of reach: no answer
		row(0).findViewById(R.id.tvalarm).performClick();
		idle(1000);
		// A scan that no tag answers must still keep the tag being connected in the list, showing
		// its connecting state.
		scan();
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(app.getString(R.string.connect_text_start_connecting), text(row(0), R.id.tvstate));
	}
}
