/*
 * Lets the user pick how many pictures to take in a row and how many seconds apart, using two seek
 * bars, and saves both to shared preferences only when OK is pressed. onCreate runs init to bind
 * views and listeners before setDefaultData loads the stored values, so the setProgress calls
 * there also refresh the titles through onProgressChanged. Each bar's listener updates its title
 * live while dragging, but copies the value into its field only when the touch ends, and the click
 * handler writes those fields.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 默认设置对话框
 */
public class CameraSetActivity extends Activity {
	/**
	 * Progress is one less than the picture count, so progress 0 means 1 picture and progress 4
	 * means 5.
	 */
	private SeekBar conti;//拍多少张seekbar
	private SeekBar interval;//间隔多少秒seekbar
	private TextView conti_title;//拍多少张标题
	private TextView interval_title;//间隔多少秒标题
	private Button cancle;
	private Button ok;
	private int pictureNumber = 1;//拍多少张
	private int intervalTime = 1;//间隔多少秒
	private SharedPreferences share = null;
	/**
	 * One editor shared by onCreate and the click handler; values put on it stay pending until the
	 * next commit.
	 */
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set);
		share = super.getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		edit = share.edit();
		// Committed at once, so this value is stored even when the dialog is later cancelled.
		edit.putInt("page", 2).commit();
		init();
		setDefaultData();
	}

	/**
	 * 设置默认数据
	 */
	private void setDefaultData() {
		pictureNumber = share.getInt("picture_number", 1);
		// When nothing has been saved yet, the stored interval defaults to 0 seconds, not the
		// field's initial 1.
		intervalTime = share.getInt("interval_time", 0);
		conti.setProgress(pictureNumber - 1);
		interval.setProgress(intervalTime);
		conti_title.setText(getResources().getString(
				R.string.camera_dialog_conti_title1)
				+ pictureNumber
				+ getResources().getString(R.string.camera_dialog_conti_title2));
		interval_title.setText(getResources().getString(
				R.string.camera_dialog_interval_title1)
				+ intervalTime
				+ getResources().getString(
						R.string.camera_dialog_interval_title2));
	}

	private void init() {
		cancle = (Button) findViewById(R.id.camera_dialog_cancle);
		ok = (Button) findViewById(R.id.camera_dialog_ok);
		conti = (SeekBar) findViewById(R.id.seek_bar_conti);
		interval = (SeekBar) findViewById(R.id.seek_bar_interval);
		conti_title = (TextView) findViewById(R.id.camera_dialog_conti_title);
		interval_title = (TextView) findViewById(R.id.camera_dialog_interval_title);
		cancle.setOnClickListener(new OnClickListenerImpl());
		ok.setOnClickListener(new OnClickListenerImpl());
		conti.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Adds back the offset of one, so releasing the bar at progress 2 stores 3
				// pictures.
				pictureNumber = seekBar.getProgress() + 1;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				conti_title.setText(getResources().getString(
						R.string.camera_dialog_conti_title1)
						+ (progress + 1)
						+ getResources().getString(
								R.string.camera_dialog_conti_title2));
			}
			
		});
		interval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Interval progress maps one to one onto seconds.
				intervalTime = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				interval_title.setText(getResources().getString(
						R.string.camera_dialog_interval_title1)
						+ progress
						+ getResources().getString(
								R.string.camera_dialog_interval_title2));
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

	private class OnClickListenerImpl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only OK queues new values; cancel reaches the commit with nothing pending, so the
			// stored values stay as they were.
			switch(v.getId()) {
			case R.id.camera_dialog_ok:
				edit.putInt("picture_number", pictureNumber);
				edit.putInt("interval_time", intervalTime);
				break;
			}
			edit.commit();
			finish();
		}
		
	}
}
