/*
 * Shows six ring names and lets the user pick one as the alarm ring, previewing each choice as it
 * is picked. A tap stores position + 1 under "alrm_ring_item" and updates the adapter's selection.
 * It then plays that ring through RingUtil, stopping the previous preview first. Leaving by the
 * back arrow or by the system back key stops any preview and returns RESULT_OK.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavidex.smartkey.R;
import com.sl.fdq.adpater.RingChooseAdapter;
import com.sl.fdq.utils.RingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RingChooseActivity extends Activity {

	private ListView listData;
	private ArrayList<String> list;
	private RingUtil instance;
	private RingChooseAdapter adapter;
	/**
	 * Id that RingUtil returned for the current preview; 0 means no preview has been started yet.
	 */
	private int clickId = 0;
	private ImageView allReturnBack;
	private SharedPreferences share;
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringchoose);

		share = super.getSharedPreferences(
				"flyjiang_microcontroller", Activity.MODE_PRIVATE);
		edit = share.edit();

		allReturnBack = (ImageView) findViewById(R.id.all_return_back1);
		allReturnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickId > 0) {
					instance.stopSound(clickId);
				}
				setResult(RESULT_OK);
				finish();
			}
		});

		listData = (ListView) findViewById(R.id.list_data);
		
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.ring_01));
		list.add(getResources().getString(R.string.ring_02));
		list.add(getResources().getString(R.string.ring_03));
		list.add(getResources().getString(R.string.ring_04));
		list.add(getResources().getString(R.string.ring_05));
		list.add(getResources().getString(R.string.ring_06));
		adapter = new RingChooseAdapter(list, this);
		listData.setAdapter(adapter);

		instance = RingUtil.getInstance(this);

		listData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The stored value is 1-based: the third row (position 2) saves 3, the same ring
				// number that is later passed to playSound.
				edit.putInt("alrm_ring_item", position + 1).commit();

				adapter.setselid(position);
				// Redraws every row after setselid so the adapter shows the new selection.
				adapter.notifyDataSetInvalidated();

				edit.putInt("alrm_ring_item", position + 1).commit();

				// The previous preview is stopped before the new one starts, so the two rings do
				// not overlap.
				if (clickId > 0) {
					instance.stopSound(clickId);

					Log.e("ring", clickId + "");
				}

				clickId = instance.playSound(position + 1, 0,
						RingChooseActivity.this);

			}
		});

	}

	/**
	 * 页面统计
	 */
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
	public void onBackPressed() {
		if (clickId > 0) {
			instance.stopSound(clickId);
		}
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
