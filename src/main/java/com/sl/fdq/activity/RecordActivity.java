/*
 * Lists either lost-device records or location records from the database, newest first, each
 * joined with its device's image from the device table. Tapping a row parses its stored location
 * into latitude and longitude, saves them with the address, image and name to shared preferences,
 * and returns them with result code 100. Swiping a row exposes a delete button that removes
 * records from the database and the list. A receiver registered in onCreate and unregistered in
 * onDestroy reloads the list whenever a 'locationrefresh' broadcast arrives.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.adpater.RecordAdapter;
import com.sl.fdq.base.Constants;
import com.sl.fdq.entity.RecordEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录界面
 * 
 * */
public class RecordActivity extends Activity {
	private ImageView return_back;
	private Button done;
	private Button cancle;
	private View dialog_view;
	private TextView dialog_title;
	private TextView dialog_content;
	private TextView title;
	private String type;
	private RelativeLayout lay_emt;
	private ArrayList<RecordEntity> lists;
	private int position;
	private RecordAdapter adapter;
	/**
	 * Chooses the delete mode. A value of 1 deletes only the swiped record; any other value
	 * deletes all records of the current type.
	 */
	private int positions = 1;
	private SharedPreferences share = null;
	private SharedPreferences.Editor edit;
	LocationReceiver mReceiver;
	private SwipeMenuListView lv_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		share = getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		edit = share.edit();
		edit.putInt("page", 1).commit();
		// init must run first, because it creates the list and finds the views that setDefaultData
		// fills.
		init();
		setDefaultData();
		registerBroadcast();
	}

	/** 注册广播接收器 */
	private void registerBroadcast() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("locationrefresh");
		mReceiver = new LocationReceiver();
		// Only senders holding the permission in Constants.BROADCAST_PERMISSION can deliver this
		// broadcast to the receiver.
		registerReceiver(mReceiver, iFilter, Constants.BROADCAST_PERMISSION, null);
	}

	/** 广播接收器 */
	public class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("locationrefresh")) {
				Log.e("RecordActivity", "刷新数据");
				setDefaultData();
			}

		}

	}

	private void setDefaultData() {
		// A type extra of 'lost' selects records of type '0'. Any other value, or no extra at all,
		// selects type '1'.
		if ("lost".equals(getIntent().getStringExtra("type"))) {
			title.setText(getResources().getString(R.string.list_lost));
			type = "0";
		} else {
			title.setText(getResources().getString(R.string.list_location));
			type = "1";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("address", "深圳市，宝安区，西乡地铁");
		map.put("name", "防丢器");
		map.put("time", "2014-12-14 17:12:36");
		map.put("location", "20.123515" + " " + "23.124456");
		map.put("image_url", "tianxia.jpg");
		map.put("mac", "00:21:54:21");
		map.put("type", "1");

		DatabaseHelper db = DatabaseHelper.getInstance(RecordActivity.this);
		// Selects rows of the chosen type, newest first by the time column.
		Cursor cursor = db.select("detail_record", null, " type = ? ",
				new String[] { type }, null, null, "time desc", null);
		lists.clear();
		while (cursor.moveToNext()) {
			RecordEntity entity = new RecordEntity();
			entity.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			entity.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			entity.setMac(cursor.getString(cursor.getColumnIndex("mac")));
			entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
			entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			// Each record is added once per device_set row with the same mac, so a record whose
			// device row no longer exists is not listed.
			Cursor deviceCursor = db.select("device_set", null, " mac = ? ",new String[] { cursor.getString(cursor.getColumnIndex("mac"))}, null, null, null, null);
			while (deviceCursor.moveToNext()) {
				entity.setImage_url(deviceCursor.getString(deviceCursor.getColumnIndex("image_url")));
				lists.add(entity);
			}
			deviceCursor.close();
		}
		cursor.close();

		

		// A new adapter is built on every reload but attached only when there is something to
		// show. Otherwise the empty-state layout takes the list's place.
		adapter = new RecordAdapter(lists, RecordActivity.this);
		if (lists.size() > 0) {
			lay_emt.setVisibility(View.GONE);
			lv_record.setVisibility(View.VISIBLE);
			lv_record.setAdapter(adapter);
		} else {
			lay_emt.setVisibility(View.VISIBLE);
			lv_record.setVisibility(View.GONE);
		}

	}

	private void init() {
		lists = new ArrayList<RecordEntity>();
		lv_record = (SwipeMenuListView) findViewById(R.id.lv_record);
		title = (TextView) findViewById(R.id.record_title);
		lay_emt = (RelativeLayout) findViewById(R.id.lay_emt);
		return_back = (ImageView) findViewById(R.id.all_return_back);
		return_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecordActivity.this.finish();
			}
		});
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The location column holds latitude and longitude separated by one space, so
				// '12.5 45.25' yields 12.5 and 45.25.
				String[] str = lists.get(position).getLocation().split(" ");
				Log.e("str", str.toString() + "");
				intent.putExtra("latitude", Double.parseDouble(str[0]));
				intent.putExtra("longitude", Double.parseDouble(str[1]));
				intent.putExtra("address", lists.get(position).getAddress());
				intent.putExtra("image_url", lists.get(position).getImage_url());
				intent.putExtra("name", lists.get(position).getName());
				// The same values are also committed to preferences, with the coordinates kept as
				// their original strings.
				edit.putString("address", lists.get(position).getAddress()).commit();
				edit.putString("image_url", lists.get(position).getImage_url()).commit();
				edit.putString("latitude", str[0]).commit();
				edit.putString("longitude", str[1]).commit();
				edit.putString("name", lists.get(position).getName()).commit();
				RecordActivity.this.setResult(100, intent);
				RecordActivity.this.finish();
			}
		});

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						RecordActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_record.setMenuCreator(creator);

		// step 2. listener item click event
		lv_record
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						if (positions == 1) {
							DatabaseHelper db = DatabaseHelper.getInstance(RecordActivity.this);
							db.delete("detail_record", "id", lists.get(position).getId());
							// After a single delete, the list is shortened in place and handed to
							// the adapter, so no reload from the database is needed.
							lists.remove(position);
							adapter.setDataChange(lists);
						} else {
							DatabaseHelper db = DatabaseHelper.getInstance(RecordActivity.this);
							// Deleting by type removes every record of the list shown, so the
							// whole local list is cleared to match.
							db.delete("detail_record", "type", type);
							lists.clear();
							adapter.setDataChange(lists);
						}

						// Returning false lets the swipe menu close after the button is pressed.
						return false;
					}
				});
	}

	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates the result,
		// so 80 dp at density 1.5 gives 120 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so refresh broadcasts stop reaching
		// this instance.
		unregisterReceiver(mReceiver);
		// Writes page 1 again on the way out, as on creation.
		share.edit().putInt("page", 1).commit();
	}

}
