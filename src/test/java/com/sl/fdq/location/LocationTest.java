/*
 * Robolectric tests of the Location tab's Baidu and Google map fragments, of the RecordActivity
 * lists, of the map type choice and of reading the phone's fix. Rows of type "1" appear in the
 * "listing" list and rows of type "0" in the "lost" list. The @Before method gives the phone a
 * fix, registers an orientation sensor and inserts the tag into device_set; record() adds
 * detail_record rows for that tag. locationTab() stores the MainActivity controller in main.
 * openList() captures the request in listIntent and stops main. tapAndReturn() taps a row, then
 * restarts main and delivers the list's result. Because these fields are shared, the three helpers
 * must be called in that order.
 */
package com.sl.fdq.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.city.list.db.DatabaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.activity.MapSetAcitivity;
import com.sl.fdq.activity.RecordActivity;
import com.sl.fdq.fragment.FragmentBaiduMapLoc;
import com.sl.fdq.fragment.FragmentGoogleMapLoc;
import com.sl.fdq.fragment.FragmentLocation;
import com.sl.fdq.service.UartService;
import com.sl.fdq.utils.BitmapUtil;
import com.sl.fdq.utils.GPSLocationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The Location tab's maps and the lost / recorded position lists. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * The same mac links the device_set row to the detail_record rows, so the lists can show the
	 * tag's name and picture.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private Application app;
	private SharedPreferences share;
	private ActivityController<MainActivity> main;
	private Intent listIntent;

	@Before
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE, the same file the other tests read by name.
		share = app.getSharedPreferences("flyjiang_microcontroller", 0);
		Phone.ready();
		// The maps and GPSLocationUtil are expected to report this fix: 22.5, 113.9.
		Phone.fix(22.5, 113.9, "Harbour Road");
		// Registering the sensor lets the map fragment find a default orientation sensor; the
		// heading test then sends events to its listeners.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Map<String, String> tag = new HashMap<String, String>();
		tag.put("mac", MAC);
		tag.put("name", "Keys");
		// image_url points to keys.jpg in the files directory; only the list test writes that
		// file.
		tag.put("image_url", new File(app.getFilesDir(), "keys.jpg").getPath());
		DatabaseHelper.getInstance(app).insert("device_set", tag);
	}

	/**
	 * The location value holds latitude and longitude separated by a space: "22.51 113.92" must
	 * give a marker at 22.51, 113.92.
	 */
	private static void record(String type, String time, String address, String location) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("address", address);
		map.put("name", "Keys");
		map.put("time", time);
		map.put("location", location);
		map.put("image_url", "default_image.jpg");
		map.put("mac", MAC);
		map.put("type", type);
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insert("detail_record", map);
	}

	private static void idle() {
		// idle() runs the tasks that are due now on the main looper without moving the clock
		// forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity on its Location tab; the map fragment it shows. */
	private Fragment locationTab() {
		// The controller is kept in a field so that openList and tapAndReturn drive the same
		// activity's lifecycle.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		idle();
		// The tab's fragment is found by the current tab tag. The map is its child fragment in
		// lay_loc, and its class depends on the stored maptype.
		Fragment location = main.get().getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		assertEquals(FragmentLocation.class, location.getClass());
		return location.getChildFragmentManager().findFragmentById(R.id.lay_loc);
	}

	/** Clicks a list button of the map; the RecordActivity it opens, with the map's screen stopped. */
	private ActivityController<RecordActivity> openList(Fragment map, int button) {
		map.getView().findViewById(button).performClick();
		// The request started for result is kept so that the result can later be delivered against
		// the same intent.
		listIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		// main is paused and stopped as the list covers it; tapAndReturn restarts it, delivers the
		// result and then resumes it, so the result arrives before resume.
		main.pause().stop();
		ActivityController<RecordActivity> list = Robolectric.buildActivity(RecordActivity.class, listIntent).setup();
		idle();
		return list;
	}

	/** Taps row n and returns to the map's screen with the result, as the phone does. */
	private void tapAndReturn(ActivityController<RecordActivity> list, int n) {
		ListView rows = list.get().findViewById(R.id.lv_record);
		// Tapping a row must finish the list and set a result for the map's screen.
		rows.performItemClick(row(list, n), n, n);
		ShadowActivity record = shadowOf(list.get());
		assertTrue(list.get().isFinishing());
		main.restart();
		shadowOf(main.get()).receiveResult(listIntent, record.getResultCode(),
				record.getResultIntent());
		main.resume();
		idle();
	}

	private static ViewGroup row(ActivityController<RecordActivity> list, int n) {
		ListView rows = list.get().findViewById(R.id.lv_record);
		// Each call builds a fresh row view for index n from the adapter.
		return (ViewGroup) rows.getAdapter().getView(n, null, rows);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordedPositionTappedInItsListIsMarkedOnTheBaiduMap() {
		// A type "1" row, so it appears in the listing opened by map_location_listing.
		record("1", "2024-05-01 09:30:00", "1 Harbour Road", "22.51 113.92");
		Fragment map = locationTab();
		assertEquals(FragmentBaiduMapLoc.class, map.getClass());
		BaiduMap baidu = ((com.baidu.mapapi.map.MapView) map.getView().findViewById(R.id.bmapView)).getMap();

		ActivityController<RecordActivity> list = openList(map, R.id.map_location_listing);
		assertEquals("Keys", text(row(list, 0), R.id.tv_record_name));
		tapAndReturn(list, 0);

		// After the tap there must be exactly one overlay, placed at the row's location and
		// showing the tag's name and the row's address.
		assertEquals(1, baidu.getOverlays().size());
		assertEquals(22.51, baidu.getOverlays().get(0).getPosition().latitude, 1e-9);
		assertEquals(113.92, baidu.getOverlays().get(0).getPosition().longitude, 1e-9);
		View marker = baidu.getOverlays().get(0).getIcon().view;
		assertEquals("Keys", text(marker, R.id.marker_name));
		assertEquals("1 Harbour Road", text(marker, R.id.txt_addresss));
	}

	@Test
	public void baiduMapFollowsTheFixAndTheHeadingAndTheLocateButtonRecentres() {
		Fragment map = locationTab();
		BaiduMap baidu = ((com.baidu.mapapi.map.MapView) map.getView().findViewById(R.id.bmapView)).getMap();
		// The fix sets both the location data and the map's centre.
		assertEquals(22.5, baidu.getLocationData().latitude, 1e-9);
		assertEquals(22.5, baidu.getMapStatus().target.latitude, 1e-9);

		SensorManager sensors = app.getSystemService(SensorManager.class);
		// An orientation event with 90 as its first value must set the direction to 90 while
		// keeping the fix's longitude.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90, 0, 0 }).build());
		assertEquals(90, baidu.getLocationData().direction, 0);
		assertEquals(113.9, baidu.getLocationData().longitude, 1e-9);

		// After the map is moved to (1, 2) and 2 seconds pass, it must stay there; button1 must
		// bring it back to the fix within 1 second.
		baidu.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(1, 2)).build()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, baidu.getMapStatus().target.latitude, 0);
		map.getView().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(22.5, baidu.getMapStatus().target.latitude, 1e-9);

		// Stopping main must unregister the orientation listener.
		main.pause().stop();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void listsHoldTheirTypeNewestFirstWithPictureOrShowTheEmptyView() {
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Saving a 4x4 bitmap at the tag's image_url gives the listing rows a BitmapDrawable
		// picture.
		BitmapUtil.save(picture, new File(app.getFilesDir(), "keys.jpg").getPath());
		record("0", "2024-05-01 08:00:00", "Lost at the station", "22.5 113.9");
		record("1", "2024-04-30 23:59:59", "Older press", "22.5 113.9");
		// This press was inserted last but has the later time, so it must be the first row, with
		// the older press second.
		record("1", "2024-05-01 10:00:00", "Newer press", "22.5 113.9");

		ActivityController<RecordActivity> listing = Robolectric.buildActivity(RecordActivity.class,
				new Intent(app, RecordActivity.class).putExtra("type", "listing")).setup();
		ListView rows = listing.get().findViewById(R.id.lv_record);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Newer press", text(row(listing, 0), R.id.tv_record_address));
		assertEquals("2024-05-01 10:00:00", text(row(listing, 0), R.id.tv_record_time));
		assertEquals("Older press", text(row(listing, 1), R.id.tv_record_address));
		assertTrue(((ImageView) row(listing, 0).findViewById(R.id.img_record)).getDrawable() instanceof BitmapDrawable);

		ActivityController<RecordActivity> lost = Robolectric.buildActivity(RecordActivity.class,
				new Intent(app, RecordActivity.class).putExtra("type", "lost")).setup();
		assertEquals(1, ((ListView) lost.get().findViewById(R.id.lv_record)).getAdapter().getCount());
		assertEquals("Lost at the station", text(row(lost, 0), R.id.tv_record_address));
		assertEquals(View.GONE, lost.get().findViewById(R.id.lay_emt).getVisibility());

		// Once the type "0" rows are deleted, a new lost list must show lay_emt and hide the list.
		DatabaseHelper.getInstance(app).delete("detail_record", "type", "0");
		lost = Robolectric.buildActivity(RecordActivity.class,
				new Intent(app, RecordActivity.class).putExtra("type", "lost")).setup();
		assertEquals(View.VISIBLE, lost.get().findViewById(R.id.lay_emt).getVisibility());
		assertEquals(View.GONE, lost.get().findViewById(R.id.lv_record).getVisibility());
	}

	@Test
	public void swipeDeleteRemovesTheRecordFromTheTable() {
		record("1", "2024-05-01 09:00:00", "Kept", "22.5 113.9");
		record("1", "2024-05-01 10:00:00", "Deleted", "22.5 113.9");
		ActivityController<RecordActivity> listing = Robolectric.buildActivity(RecordActivity.class,
				new Intent(app, RecordActivity.class).putExtra("type", "listing")).setup();
		// Child 1 of a row is its swipe menu's delete item; row 0 is the newer "Deleted" record,
		// and clicking it must remove it from both the list and the table.
		row(listing, 0).getChildAt(1).performClick();

		assertEquals(1, ((ListView) listing.get().findViewById(R.id.lv_record)).getAdapter().getCount());
		assertEquals("Kept", text(row(listing, 0), R.id.tv_record_address));
		Cursor left = DatabaseHelper.getInstance(app).select("detail_record");
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("Kept", left.getString(left.getColumnIndex("address")));
		left.close();
	}

	@Test
	public void mapTypeIsBaiduWithoutPlayServicesAndTheMapScreenRefusesGoogle() {
		// Creating UartService where Play services are absent must store baidumap as the map type.
		Robolectric.buildService(UartService.class).create();
		assertEquals(R.string.baidumap, share.getInt("maptype", 0));

		ActivityController<MapSetAcitivity> choice = Robolectric.buildActivity(MapSetAcitivity.class).setup();
		ListView rows = choice.get().findViewById(R.id.list_data);
		// maptype is reset to 0 so that the check below shows the refused choice stored nothing;
		// item 0 is the Google choice, which brings the not-installed toast.
		share.edit().putInt("maptype", 0).commit();
		rows.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.play_services_not_installed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, share.getInt("maptype", 0));
		assertFalse(choice.get().isFinishing());
	}

	@Test
	public void googleMapShowsTheFixAndTheTappedLostRecord() {
		// Storing googlemap before the tab opens makes the tab show FragmentGoogleMapLoc.
		share.edit().putInt("maptype", R.string.googlemap).commit();
		record("0", "2024-05-01 09:30:00", "Lost at the park", "22.52 113.93");
		Fragment map = locationTab();
		assertEquals(FragmentGoogleMapLoc.class, map.getClass());
		GoogleMap google = ((com.google.android.gms.maps.MapView) map.getView().findViewById(R.id.map)).getMap();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, google.getMapType());
		assertTrue(google.isMyLocationEnabled());
		assertEquals(22.5, google.getCameraPosition().target.latitude, 1e-9);

		// The lost list's row 0 is this type "0" record; its marker takes the tag's name as title
		// and the row's address as snippet.
		tapAndReturn(openList(map, R.id.map_lost_history), 0);
		MarkerOptions marker = google.getMarkers().get(0);
		assertEquals("Keys", marker.getTitle());
		assertEquals("Lost at the park", marker.getSnippet());
		assertEquals(113.93, marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void thePhonesFixIsReadWithoutLeavingLocationUpdatesRunning() {
		// The constructor must store the fix in the static location and must not leave any
		// location update listener registered.
		new GPSLocationUtil(app);
		assertEquals(22.5, GPSLocationUtil.location.getLatitude(), 1e-9);
		assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
	}
}
