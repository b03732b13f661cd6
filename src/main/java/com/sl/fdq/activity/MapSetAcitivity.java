/*
 * Lets the user pick one of two map providers, listed as string resources. A tap saves the row
 * index under "settagmap" and the label's resource id under "maptype". It then returns the
 * localized label with RESULT_OK and finishes. The Google row (index 0) is first checked against
 * Google Play services.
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
import android.widget.Toast;

import com.quavidex.smartkey.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sl.fdq.adpater.MapFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MapSetAcitivity extends Activity {

	private ListView list_data;
	private TextView tvTitle;
	private ImageView all_return_back;
	private ArrayList<Integer> list;
	private MapFragmentAdapter adapter;
	private SharedPreferences.Editor edit;
	private SharedPreferences share=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_radar_frequency);
		share = super.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		edit = share.edit();
		edit.putInt("page", 1).commit();
		list_data = (ListView) findViewById(R.id.list_data);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.mapchoose);
		all_return_back = (ImageView) findViewById(R.id.all_return_back1);

		list = new ArrayList<Integer>();
		list.add(R.string.googlemap);
		list.add(R.string.baidumap);

		adapter = new MapFragmentAdapter(list,MapSetAcitivity.this);
		list_data.setAdapter(adapter);

		list_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Row 0 is blocked only when Play services are not SUCCESS and the license info is
				// also null. If either check passes, the row is accepted; for example, a required
				// update with license text present still goes through.
				if(position==0){
					String result = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(MapSetAcitivity.this);
					int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MapSetAcitivity.this);
					if(resultCode != ConnectionResult.SUCCESS && result == null){
						Toast.makeText(MapSetAcitivity.this, R.string.play_services_not_installed,Toast.LENGTH_SHORT).show();
					}else{
						listListener(position);
					}
				}else{
					listListener(position);
				}
			}

		});

		all_return_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapSetAcitivity.this.finish();
			}

		});

	}

	private void listListener(int position) {
		Intent result = new Intent();
		// Both extras carry the same localized label text, while preferences keep the index and
		// the resource id.
		result.putExtra("data", getResources().getString(list.get(position)));
		result.putExtra("maptype", getResources().getString(list.get(position)));
		// The highlight is updated even though the screen finishes right after.
		adapter.setselid(position);
		adapter.notifyDataSetInvalidated();
		edit.putInt("settagmap", position).commit();
		edit.putInt("maptype", list.get(position)).commit();
		// setResult must come before finish, or the caller receives RESULT_CANCELED with no data.
		setResult(RESULT_OK, result);
		finish();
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
