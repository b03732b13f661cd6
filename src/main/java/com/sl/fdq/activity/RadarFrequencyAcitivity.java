/*
 * Shows a fixed list of three intervals and, on a tap, saves the choice to shared preferences,
 * broadcasts it and returns it to the caller as the activity result before closing. The back icon
 * closes without saving or returning anything.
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

import com.quavidex.smartkey.R;
import com.sl.fdq.adpater.LanguageFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RadarFrequencyAcitivity extends Activity {
	private ListView list_data;
	private LanguageFragmentAdapter adapter;
	private ArrayList<String> list;
	private SharedPreferences share; 
	private SharedPreferences.Editor edit;
	private ImageView all_return_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_radar_frequency);
		share = super.getSharedPreferences("flyjiang_microcontroller",Context.MODE_PRIVATE);
		edit = share.edit();
		// Writes page 1 into the shared preferences file as soon as the screen is created.
		edit.putInt("page", 1).commit();
		list_data = (ListView) findViewById(R.id.list_data);
		all_return_back=(ImageView) findViewById(R.id.all_return_back1);

		// Each label ends in 's'. The number before it is the value that gets stored and sent as
		// the frequency.
		list = new ArrayList<String>();
		list.add("1.0s");
		list.add("3.0s");
		list.add("5.0s");

		adapter = new LanguageFragmentAdapter(list, this);
		list_data.setAdapter(adapter);
		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				Intent intent = new Intent();
				intent.putExtra("data", list.get(position));
				// Splitting on 's' keeps the text before the unit, so '3.0s' gives the frequency
				// '3.0'.
				intent.putExtra("frequency", list.get(position).split("s")[0]);
				adapter.setselid(position);
				adapter.notifyDataSetInvalidated();
				// The row index and the numeric text are both committed, under separate keys,
				// before the screen closes.
				edit.putInt("settagfre", position).commit();
				edit.putString("frequency", list.get(position).split("s")[0]).commit();
				// The same intent is broadcast without an action and also returned as the result,
				// so broadcast listeners and the launching screen receive identical extras.
				sendBroadcast(intent);
				RadarFrequencyAcitivity.this.setResult(RESULT_OK, intent);
				RadarFrequencyAcitivity.this.finish();
			}
		});
		all_return_back.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				RadarFrequencyAcitivity.this.finish();
				
			}
		});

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
