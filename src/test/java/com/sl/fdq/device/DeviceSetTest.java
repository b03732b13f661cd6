/*
 * Robolectric tests of DeviceSetActivity, where a tag is renamed, given a picture or deleted.
 * open() starts the screen with the tag's mac and name as extras. mainListingTheTag() first builds
 * the main screen with the tag in its Home list, so a test can see that list change afterwards.
 * Results are checked in the device_set table through DatabaseHelper, in the saved picture file
 * and in row 0 of lvdevice. Picking and cropping are simulated by feeding results into the shadow
 * activity in the order the screen starts them: the pick or capture request first, then the crop
 * request.
 */
package com.sl.fdq.device;

import static com.sl.fdq.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.city.list.db.DatabaseHelper;
import com.quavidex.smartkey.R;
import com.sl.fdq.Phone;
import com.sl.fdq.TagHost;
import com.sl.fdq.activity.DeviceSetActivity;
import com.sl.fdq.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetTest {

	/**
	 * The same address is used for the scan, as the mac extra and as the table key, and it names
	 * the saved picture.
	 */
	private static final String MAC = "00:11:22:33:44:01";

	/** The main screen after a scan that the tag answered: the Home list shows it. */
	private static MainActivity mainListingTheTag() throws Exception {
		// As in the other tests, an advertisement at -50 followed by idle(7000) leaves the tag
		// listed after the scan.
		Phone.ready();
		TagHost tag = new TagHost(MAC, "Keys");
		MainActivity main = Phone.main().get();
		tag.advertise(-50);
		idle(7000);
		return main;
	}

	/**
	 * Row 0 is rebuilt from the adapter on each call, so it shows the adapter's current data
	 * rather than an older view.
	 */
	private static View homeRow(MainActivity main) {
		ListView list = main.findViewById(R.id.lvdevice);
		return list.getAdapter().getView(0, null, list);
	}

	private static DeviceSetActivity open() {
		// setup() runs create through resume with the extras already in the intent.
		return Robolectric.buildActivity(DeviceSetActivity.class,
				new Intent().putExtra("mac", MAC).putExtra("name", "Keys")).setup().get();
	}

	@Test
	public void confirmSavesTheNewNameAndPickedPictureAndTheHomeListShowsThem() throws Exception {
		MainActivity main = mainListingTheTag();
		assertEquals("Keys", ((TextView) homeRow(main).findViewById(R.id.tvname)).getText().toString());
		DeviceSetActivity set = open();
		assertEquals("Keys", ((EditText) set.findViewById(R.id.ed_device_name)).getText().toString());
		((EditText) set.findViewById(R.id.ed_device_name)).setText(" Car keys ");
		set.findViewById(R.id.pic_select).performClick();
		Intent pick = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A picked image must lead to a crop request whose data is the same Uri.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(set).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// The crop returns a 200x200 bitmap in the "data" extra; the width of 200 on the Home icon
		// shows that this bitmap is the one displayed.
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		set.findViewById(R.id.confirm_modify).performClick();
		// idle(0) lets the work posted by confirm run before the checks.
		idle(0);
		assertTrue(set.isFinishing());

		// The picture is saved under DCIM/Camera/Avatar, named by mac with .jpg, and image_url
		// holds this full path.
		String picture = Environment.getExternalStorageDirectory() + "/DCIM/Camera/Avatar/" + MAC + ".jpg";
		assertTrue(new File(picture).isFile());
		Cursor row = DatabaseHelper.getInstance(set).select("device_set", null, "mac = ?", new String[] { MAC }, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("Car keys", row.getString(row.getColumnIndex("name")));
		assertEquals(picture, row.getString(row.getColumnIndex("image_url")));
		row.close();
		// Rebuilding row 0 after confirm shows that the Home list was refreshed with the new name
		// and picture.
		View home = homeRow(main);
		assertEquals("Car keys", ((TextView) home.findViewById(R.id.tvname)).getText().toString());
		assertEquals(200, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.imgdevice)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aShotFromTheCameraIsCroppedACancelledOneIsNotAndConfirmDropsTheShot() throws Exception {
		Phone.ready();
		DeviceSetActivity set = open();
		set.findViewById(R.id.photo_select).performClick();
		Intent capture = shadowOf(set).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// EXTRA_OUTPUT is the Uri the camera writes to; the crop request must later carry this
		// same Uri.
		Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A cancelled capture must start no crop. An OK result with null data still crops, because
		// the shot is taken from the output Uri.
		shadowOf(set).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(set).getNextStartedActivity());
		shadowOf(set).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(set).getNextStartedActivity().getData());

		// A file is created at the capture path so that confirm has a shot to remove; assertFalse
		// then shows that confirm deleted it.
		File file = new File(shot.getPath());
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		set.findViewById(R.id.confirm_modify).performClick();
		assertFalse(file.exists());
	}

	@Test
	public void deleteRemovesTheTagFromTheTableAndTheHomeList() throws Exception {
		MainActivity main = mainListingTheTag();
		DeviceSetActivity set = open();
		// Delete finishes the screen and empties device_set, and the Home list switches to its
		// empty layout lay_emt.
		set.findViewById(R.id.device_delete_the_device).performClick();
		idle(0);
		assertTrue(set.isFinishing());
		Cursor rows = DatabaseHelper.getInstance(set).select("device_set");
		assertEquals(0, rows.getCount());
		rows.close();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_emt).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lvdevice).getVisibility());
	}
}
