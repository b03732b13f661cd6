package com.sl.fdq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.base.Constants;
import com.sl.fdq.utils.RingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 报警提示 弹窗
 * 
 */
public class AlertDialogActivity extends Activity {
	/**
	 * Alert dialog for one device. Several can be open at once, one per device and kind, and they
	 * share a single ringtone.
	 */
	LinearLayout all_dialog;
	private TextView msg_tv, confirm_btn;
	private CheckBox cb_ignore;
	private boolean islosting = false;
	private String name;
	private String msg;
	private String mac;
	private String from;
	private static final int sendid = 100;
	private SharedPreferences share;
	public RingUtil ring;
	int ring_id = 0;
	String tones = "2";
	public static List<String> maclist;
	/**
	 * True once this dialog has its entry in maclist; one that closed at once has none.
	 */
	private boolean listed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alertdialog_activity);
		// Static list shared by every open dialog: one entry (its mac) per dialog showing. onDestroy
		// stops the shared ringtone only when its own entry is the last.
		if (maclist == null) {
			maclist = new ArrayList<String>();
		}
		// Registered before the early-exit checks, so onDestroy's unregister always has a matching
		// registration, even when the dialog finishes at once.
		registerBoradcastReceiver();
		share = super.getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		ring = RingUtil.getInstance(this);
		all_dialog = (LinearLayout) findViewById(R.id.all_dialog);
		msg_tv = (TextView) findViewById(R.id.msg_tv);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		cb_ignore = (CheckBox) findViewById(R.id.cb_ignore);
		name = getIntent().getStringExtra("name");
		msg = getIntent().getStringExtra("msg");
		mac = getIntent().getStringExtra("mac");
		from = getIntent().getStringExtra("from");
		if (getIntent().getStringExtra("tones") != null) {
			tones = getIntent().getStringExtra("tones");
		}
		// A "mac + kind" key holding this mac means a dialog of that kind is already open for the
		// device, so this one closes at once. Confirm or the cancel broadcast resets the key to "",
		// which lets the next alert of that kind show. "lost" has no check here, so it is never
		// suppressed.
		if (share.getString(mac + "current_alarm_mac", "")
				.equals(mac) && from.equals("alarm")) {// 防打扰
			finish();
		} else if (share.getString(mac + "current_outofdistance_mac",
				"").equals(mac)
				&& from.equals("outOfDistance")) {
			finish();
		} else if (share.getString(mac + "current_shutdown_mac", "")
				.equals(mac)
				&& from.equals("shutdown")) {
			finish();
		} else if (share
				.getString(mac + "current_btshutdown_mac", "").equals(
						mac) && from.equals("btshutdown")) {
			finish();
		} else {// 存入防串号
			if (from.equals("alarm")) {
				share.edit()
						.putString(mac + "current_alarm_mac",
								mac).commit();
			}
			if (from.equals("lost")) {
				share.edit()
						.putString(mac + "current_lost_mac", mac).commit();
			}
			if (from.equals("outOfDistance")) {
				share.edit()
						.putString(mac + "current_outofdistance_mac",
								mac).commit();
			}
			if (from.equals("shutdown")) {
				share.edit()
						.putString(mac + "current_shutdown_mac", mac)
						.commit();
			}
			if (from.equals("btshutdown")) {
				share.edit()
						.putString(mac + "current_btshutdown_mac", mac)
						.commit();
			}
			// ALLRINGID 0 means nothing is ringing. Only the first dialog starts the sound. Later
			// dialogs leave ring_id at 0 and rely on the sound already playing.
			int sound = share.getInt("ALLRINGID", 0);
			if (sound == 0) {
				ring_id = ring.playSound(
						share.getInt("alrm_ring_item", 1), -1,
						AlertDialogActivity.this);// 响铃
			}
			Log.e("appdev", "Integer.valueOf(tones):" + Integer.valueOf(tones));
			Log.e("appdev", "ring_id:" + ring_id);
			// Kept so the last dialog to close, or ClearNotificationActivity, can stop the shared
			// sound.
			if (share.getInt("ALLRINGID", 0) == 0) {
				share.edit().putInt("ALLRINGID", ring_id).commit();
			}
			maclist.add(mac);
			listed = true;
			share.edit()
					.putInt(mac + "current_alarm_ring_id", ring_id)
					.commit();// 存入mac地址 与idring
			islosting = false;
			// The ignore box shows only for the out-of-range alert. It is found by rebuilding that
			// exact localized text from the name.
			if (msg.equals(getResources().getString(R.string.txt_Your) + name
					+ getResources().getString(R.string.txt_Left_the_safe_distance))) {
				cb_ignore.setVisibility(View.VISIBLE);
			} else {
				cb_ignore.setVisibility(View.GONE);
			}
			cb_ignore
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								islosting = true;
							} else {
								islosting = false;
							}

						}
					});
			setFinishOnTouchOutside(false);// 点击窗口外不会销毁
			// Empty listener so taps on the dialog body are consumed.
			all_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			msg_tv.setText(msg);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignore checked: mark the device as losting=1, then send the cancel
					// broadcast. That closes every open dialog for this mac.
					if (islosting) {
						DatabaseHelper mInstance = DatabaseHelper
								.getInstance(AlertDialogActivity.this);
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("losting", "1");
						mInstance
								.update("device_set", "mac",
										mac, maps);
						Intent intent = new Intent();
						intent.setAction("flyjiang.user.update");
						Intent cancle = new Intent();
						cancle.setAction("com.cn.cancle.alarm");
						intent.putExtra("mac", mac);
						cancle.putExtra("mac", mac);
						sendBroadcast(intent);
						sendBroadcast(cancle);
						Toast.makeText(AlertDialogActivity.this,
								R.string.open_again, Toast.LENGTH_SHORT).show();
					}
					if (from.equals("alarm")) {
						share.edit()
								.putString(
										mac
												+ "current_alarm_mac",
										"").commit();
					}
					if (from.equals("lost")) {
						share.edit()
								.putString(
										mac
												+ "current_lost_mac",
										"").commit();
					}
					if (from.equals("outOfDistance")) {
						share.edit()
								.putString(
										mac
												+ "current_outofdistance_mac",
										"").commit();
					}
					if (from.equals("shutdown")) {
						share.edit()
								.putString(
										mac
												+ "current_shutdown_mac",
										"").commit();
					}
					if (from.equals("btshutdown")) {
						share.edit()
								.putString(
										mac
												+ "current_btshutdown_mac",
										"").commit();
					}
					share.edit()
							.putBoolean(mac + "tones_flag",
									true)
							.commit();
					share.edit()
							.putBoolean(mac + "is_alarm", true)
							.commit();
					share.edit().putBoolean(mac + "out_distance", false)
							.commit();
					finish();
				}
			});

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the dialog closes only on confirm or a matching broadcast.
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
		Log.e("Constants", "maclist remove pre" + maclist.toString());
		// Checked before this dialog's entry is removed. With two dialogs open the size is 2 and
		// the sound keeps playing. The second dialog to close sees 1 and stops it. A dialog that
		// closed at once has no entry and leaves the sound and the list alone.
		if (listed && share.getInt("ALLRINGID", 0) != 0 && maclist.size() == 1) {
			ring.stopSound(share.getInt("ALLRINGID", 0));
			Log.e("Constants", "maclist  stopsound" + maclist.toString());
			maclist.clear();
			share.edit().putInt("ALLRINGID", 0).commit();
		}
		if (listed) {
			maclist.remove(mac);
		}
		Log.e("Constants", "maclist remove afer" + maclist.toString());
		Log.e("onConnectionStateChange", "AlertDialogActivityonDestroy");
		share.edit().putBoolean(mac + "is_alarm", true)
				.commit();

		unregisterReceiver(mBroadcastReceiver);
		// A lost alert closed while the device is connecting or auto-disconnecting re-arms the
		// lost flags, so a later loss can alert again.
		if (from.equals("lost")) {
			if (share.getBoolean(mac + "connecting", false)
					|| share.getBoolean(mac + "autodisconnecting",
							false)) {
				share.edit().putBoolean(mac + "refuselostalarm", false)
						.commit();
				share.edit().putBoolean(mac + "HasShowLost", false)
						.commit();
			}
		}

		Intent in = new Intent();
		in.setAction("animation");
		sendBroadcast(in);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		share.edit().putBoolean(mac + "is_alarm", true)
				.commit();// 点击返回键 防打扰
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String alarmmac = intent.getStringExtra("mac");
			// Broadcasts for other devices are ignored. Each dialog closes only for its own mac.
			if ("com.cn.cancle.alarm".equals(action)
					&& mac.equals(alarmmac)) {
				// Closed without confirm: free this kind's key too, or the next alert of it never shows.
				share.edit().putString(mac + "current_" + from.toLowerCase(Locale.ROOT) + "_mac", "").commit();
				finish();
			} else if ("close.current.lostalertactivity"
					.equals(action) && mac.equals(alarmmac)) {
				finish();
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.cn.cancle.alarm");
		myIntentFilter.addAction("flyjiang.user.update");
		myIntentFilter
				.addAction("close.current.lostalertactivity");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
	}

}
