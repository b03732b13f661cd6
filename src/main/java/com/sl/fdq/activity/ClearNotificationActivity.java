/*
 * Invisible activity that stops the alarm ringtone and finishes inside onCreate without showing
 * anything. It marks the device's alarm flags as handled, stops the single sound id kept under
 * ALLRINGID whichever device started it, and clears playonBackground.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.sl.fdq.utils.RingUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 一个全隐式的Activity 用来停止报警铃声
 * 
 */
public class ClearNotificationActivity extends Activity {
	private SharedPreferences share;
	public RingUtil ring;
	/**
	 * Static, so a launch without a mac extra reuses the mac from the previous launch.
	 */
	static String mac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent().getStringExtra("mac") != null) {
			mac = getIntent().getStringExtra("mac");
		}
		share = getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		ring = RingUtil.getInstance(this);
		Log.e("stopSoundinactivity", "stopSoundinactivity");
		share.edit().putBoolean(mac + "tones_flag", true)
				.commit();
		share.edit().putBoolean(mac + "is_alarm", true).commit();
		share.edit().putBoolean(mac + "out_distance", false).commit();
		// ALLRINGID 0 means no shared sound is playing; resetting it to 0 lets the next alert
		// dialog start a new one.
		if (share.getInt("ALLRINGID", 0) != 0) {
			ring.stopSound(share.getInt("ALLRINGID", 0));
			share.edit().putInt("ALLRINGID", 0).commit();
		}
		share.edit().putBoolean("playonBackground", false).commit();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; any other key returns false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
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

	}

}
