/*
 * Lets the user pick the radar distance unit from two localized labels, reusing the interval
 * picker's layout with its own title. A tap stores the row index, a short unit code and the label
 * in shared preferences. It then returns the label and the code to the caller as the activity
 * result and closes. The back icon closes without changing anything.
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
import com.sl.fdq.adpater.UnitFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RadarUnitAcitivity extends Activity {
	private ListView list_data;
	private UnitFragmentAdapter adapter;
	private ArrayList<String> list;

	private SharedPreferences share; 
	private SharedPreferences.Editor edit;
	private TextView tvTitle;
	private ImageView all_return_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the interval picker. Only the title text is replaced here.
		setContentView(R.layout.fragment_radar_frequency);
		list_data = (ListView) findViewById(R.id.list_data);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.radar_unit);
		share = super.getSharedPreferences("flyjiang_microcontroller",Context.MODE_PRIVATE);
		edit = share.edit();
		edit.putInt("page", 1).commit();
		all_return_back=(ImageView) findViewById(R.id.all_return_back1);

		list = new ArrayList<String>();
		list.add(getString(R.string.foot));
		list.add(getString(R.string.mi));

		adapter = new UnitFragmentAdapter(list, this);
		list_data.setAdapter(adapter);
		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("data", list.get(position));
				adapter.setselid(position);
				adapter.notifyDataSetInvalidated();
				edit.putInt("settagunit", position).commit();
				// The choice is made by comparing the tapped label with the localized foot string,
				// so any label other than foot maps to 'm'.
				if(list.get(position).equals(getResources().getString(R.string.foot))){
					intent.putExtra("unit", "ft");
					edit.putString("unit", "ft").commit();
				}
				else{
					intent.putExtra("unit", "m");
					edit.putString("unit", "m").commit();
				}
				// The localized label is stored as well as the code, so 'setunit' holds display
				// text while 'unit' holds a code that does not depend on the language.
				edit.putString("setunit", list.get(position)).commit();
				// Unlike the interval picker, this screen sends no broadcast. Only the launching
				// activity learns the choice, through the result.
				RadarUnitAcitivity.this.setResult(RESULT_OK, intent);
				RadarUnitAcitivity.this.finish();
			}
		});
		all_return_back.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				RadarUnitAcitivity.this.finish();
				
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
