/*
 * Lets the user choose the double-click action from two options, alarm and record, and keeps the
 * choice in shared preferences. Tapping a row stores the label's resource id under "double" and
 * the row's index under "doubleItem". It also moves the adapter's highlight to that row and, when
 * the alarm option is chosen, sends "recordStop". On creation it also sets "page" to 1.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.adpater.DoubleClickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DoubleClickAcitivity extends Activity {

	private ImageView all_return_back;
	private ListView list_data;
	private TextView tvTitle;
	private DoubleClickAdapter adapter;
	/**
	 * Holds string resource ids, not text, so a row's position is its index in this list.
	 */
	private ArrayList<Integer> list;
	private SharedPreferences.Editor edit;
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_radar_frequency);
		share = super.getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		edit = share.edit();
		// Writes the same "page" value of 1 that the other screens here write on creation.
		edit.putInt("page", 1).commit();
		list_data = (ListView) findViewById(R.id.list_data);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.radar_double_click);
		all_return_back = (ImageView) findViewById(R.id.all_return_back1);
		list = new ArrayList<Integer>();
		list.add(R.string.radar_setting_alarm);
		list.add(R.string.radar_setting_record);

		adapter = new DoubleClickAdapter(list, DoubleClickAcitivity.this);
		list_data.setAdapter(adapter);
		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				listListener(position);

			}

		});

		all_return_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoubleClickAcitivity.this.finish();
			}

		});

	}

	private void listListener(int position) {

		// Stores the chosen label's resource id, for example R.string.radar_setting_record for
		// position 1. "doubleItem" below keeps the plain index, so readers can use either key.
		edit.putInt("double", list.get(position)).commit();
		adapter.setselid(position);
		// Invalidating the data makes the list redraw every row, so the highlight moves to the row
		// set by setselid.
		adapter.notifyDataSetInvalidated();
		edit.putInt("doubleItem", position).commit();
		// Only the alarm row (index 0) sends "recordStop". Choosing record sends no broadcast.
		if (position == 0) {
			sendBroadcast(new Intent("recordStop"));
		}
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
}
