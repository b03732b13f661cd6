/*
 * Drives the detail screen for a single tag device, picked by the "mac" intent extra. It shows the
 * device's name, photo, battery, alarm distance and lost-alarm switch, and holds the
 * connect/disconnect and find-device controls. State is shared through the
 * "flyjiang_microcontroller" preferences, whose keys are prefixed with the mac (connect_state,
 * connecting, disconnecting, msgid), and through the device_set table. Other components are told
 * of changes, and tell this screen of them, through broadcasts that the receiver filters by mac. A
 * static handler repeats the "find.devicel.alarm.on" broadcast every 10 seconds for each device
 * with an active search, and each search holds a slot id from 1 to 8. onCreate must run init
 * before setDefaultData, and register the receiver last.
 */
package com.sl.fdq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.base.Constants;
import com.sl.fdq.base.ImageUtils;
import com.sl.fdq.entity.DeviceEntity;
import com.sl.fdq.utils.BitmapUtil;
import com.sl.fdq.utils.DialogView;
import com.sl.fdq.utils.ExitManager2;
import com.sl.fdq.utils.FileStorage;
import com.sl.fdq.utils.StringUtil;
import com.sl.fdq.utils.ToastUtil;
import com.sl.fdq.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectActivity extends Activity {
	private Context mContext;
	private TextView title, connect_or_dis_tv, search_or_dis_tv;
	private EditText etname;
	private TextView tvelectricity;
	private ImageView all_return_back1, detail_delete, connect_device;
	private Button alarm;
	/**
	 * Static, so it always refers to the button of the most recently created instance; init
	 * reassigns it on every onCreate.
	 */
	public static Button alarm_on_off;
	private Button connect_or_dis_btn;
	/**
	 * Set to true when a connection arrives or a search is stopped, and to false on disconnection
	 * or when a search starts.
	 */
	public static boolean is_alarm = true;
	/**
	 * Static and assigned only in onCreate, so the static getPreferenceKey_MsgList needs at least
	 * one instance to have been created in this process.
	 */
	private static SharedPreferences sp = null;
	private SharedPreferences.Editor editor;
	private boolean isOpen = false;

	private Button cancle, done;
	private TextView dialog_title, dialog_content;
	private View dialog_view;
	private AlertDialog dialog;
	public Handler handler = new Handler();
	private ArrayList<DeviceEntity> lists_already_connect = new ArrayList<DeviceEntity>();
	private ToastUtil toast;
	private String imgurl;
	private String mac;
	private SeekBar distance_seekbar;
	/**
	 * Counts how many times the blink runnable posted by the lost-alarm switch has re-posted
	 * itself.
	 */
	int runCount = 0;
	int far;
	private String name;
	private Bitmap photo;
	/**
	 * True means the lost alarm is on, which is stored as losting = 0 in device_set.
	 */
	public static boolean isChecked = true;
	/**
	 * Last progress reported by onProgressChanged; onStopTrackingTouch compares it with startpos
	 * to snap the bar.
	 */
	private int lastpos;
	/**
	 * Created once per process by the first onCreate. Each message has a slot id as what and a mac
	 * as obj, and it reposts itself until removeMessages is called with that slot id.
	 */
	public static Handler Timerhandler;
	/**
	 * Macs that have held a search slot at least once. They are persisted under "msglist" so a
	 * fresh process can reset their msgid entries.
	 */
	public static List<String> msglist;
	/**
	 * Maps slot ids 1 to 8 to the mac whose search loop uses that id. A stored msgid of 0 means
	 * the device has no slot.
	 */
	public static HashMap<Integer, String> handid;// 消息队列

	/**
	 * Serializes the list into one Base64 string and commits it under "msglist". If serialization
	 * throws, the error is printed and the stored value stays as it was.
	 */
	public void setPreferenceKey_MsgList(Context context,
			List<String> modellist) {
		try {
			String liststr = keyList2String(modellist);
			sp.edit().putString("msglist", liststr).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses Java serialization, then Base64 with DEFAULT flags. Every element must be Serializable,
	 * or writeObject throws NotSerializableException.
	 */
	public static String keyList2String(List keyList) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectOutputStream.writeObject(keyList);
		String SceneListString = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();
		return SceneListString;
	}

	/**
	 * Reverses keyList2String. An empty or corrupt string makes the ObjectInputStream constructor
	 * or readObject throw, for example EOFException when nothing was decoded.
	 */
	public static List String2KeyList(String keyListString)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		byte[] mobileBytes = Base64.decode(keyListString.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				mobileBytes);
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		List SceneList = (List) objectInputStream.readObject();
		objectInputStream.close();
		return SceneList;
	}

	/**
	 * When no "msglist" entry exists, the empty default string fails to deserialize. The exception
	 * is caught and the fresh empty list is returned, so callers never receive null.
	 */
	public static List<String> getPreferenceKey_MsgList(Context context) {
		List<String> ModelList = new ArrayList<String>();
		String liststr = sp.getString("msglist", "");
		try {
			ModelList = (List<String>) String2KeyList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return ModelList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);
		mContext = this;
		sp = super.getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		// Committed on every creation, before any view work happens.
		editor.putInt("page", 1);
		editor.commit();
		// The delete confirmation calls exit() on this same manager, so registering here lets that
		// call reach this screen.
		ExitManager2.getInstance().addActivity(this);
		// The statics are created lazily and kept across instances for the life of the process.
		if (msglist == null)
			msglist = new ArrayList<String>();
		if (handid == null)
			handid = new HashMap<Integer, String>();

		// No handler existed, so no search loop can be pending in this process. Every persisted
		// mac therefore gets msgid reset to 0, which the screen reads as "not searching".
		if (Timerhandler == null) {
			List<String> initlist = getPreferenceKey_MsgList(this);
			for (int i = 0; i < initlist.size(); i++) {
				sp.edit()
						.putInt((initlist.get(i) + "msgid"), 0 ).commit();
			}
			// Built without a Looper argument, so it binds to the looper of the thread running
			// onCreate, which is the main thread. A new Message is built for each repeat because
			// the delivered one is recycled once handleMessage returns and cannot be sent again.
			// sendBroadcast here goes through the activity instance that created the handler.
			Timerhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac", (String) msg.obj));
					Log.e("Constants", "sendmsg");
					Message m = new Message();
					m.what = msg.what;
					m.obj = msg.obj;
					sendMessageDelayed(m, 10000);
				}
			};
		}
		
		// setDefaultData writes into views that init looks up, and it assigns mac. The receiver is
		// registered afterwards so mac is set before any broadcast is compared with it.
		init();
		setDefaultData();
		/* 注册广播 */
		registerBoradcastReceiver();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String address = intent.getStringExtra("mac");
			// Broadcasts for other devices are ignored. A missing "mac" extra gives a null
			// address, which equals never matches.
			if (mac.equals(address)) {
				if ("flyjiang.user.updatedevice_state".equals(action)) {
					// Re-reads prefs and the database through updateData, leaving the name and
					// photo as they are.
					updateData();
				} else if ("update.find.device.button".equals(action)) {
						search_or_dis_tv.setText(getResources().getString(
								R.string.search_device_start_tv));
					}else if ("com.cn.alarm.click".equals(action)) {
					// 点击报警时不处理
				} else if ("flyjiang.user.connection".equals(action)) {

					// On connection, the find and connect buttons are re-enabled, the lost switch
					// is synced from device_set, and the search and connect labels are restored
					// from prefs.
					Log.e("onConnectionStateChange",
							"连接成功UI"
									+ sp.getBoolean(mac + "connect_state", false));
					DatabaseHelper db = DatabaseHelper.getInstance(context);
					alarm.setEnabled(true);
					connect_or_dis_btn.setEnabled(true);
					Cursor cursor = db.select("device_set", null,
							" mac = ? ",
							new String[] { mac }, null,
							null, null, null);
					// If several rows match the mac, the last one decides the switch state.
					while (cursor.moveToNext()) {
						int is_lost = cursor.getInt(cursor
								.getColumnIndex("losting"));
						if (is_lost == 0) {
							isChecked = true;
							alarm_on_off.setBackgroundResource(R.drawable.alarm_on);
						} else {
							isChecked = false;
							alarm_on_off.setBackgroundResource(R.drawable.alarm_off);
						}
					}
					cursor.close();
					is_alarm = true;
					Log.e("Constants","device set is_alarm_ true");
					// A msgid of 0 means no search loop is running, so the label offers to start
					// one.
					if (sp.getInt(mac + "msgid", 0) == 0) {
						search_or_dis_tv.setText(getResources().getString(
								R.string.search_device_start_tv));
					} else {
						search_or_dis_tv.setText(getResources().getString(
								R.string.search_device_stop_tv));
					}

					if (sp.getBoolean(mac + "connect_state",
							false)) {
						connect_or_dis_tv.setText(getResources().getString(
								R.string.connect_text_stop_connected));
						connect_or_dis_btn
								.setBackgroundResource(R.drawable.home_detail_connected);
					}

				} else if ("flyjiang.user.disconnection".equals(action)) {

					Log.e("onConnectionStateChange",
							"断开通知UI"
									+ sp.getBoolean(mac + "connect_state", false));

					// A disconnected device cannot be searched, so only the connect button stays
					// usable.
					alarm.setEnabled(false);
					connect_or_dis_btn.setEnabled(true);
					is_alarm = false;
					Log.e("Constants","device set is_alarm_ false");
					Log.e("STATE_CONNECTED",
							"LostNow" + sp.getBoolean(
									"LostNow", false));
					// When the device's LostNow flag is set, the search loop is stopped, its slot
					// is freed and the disconnected look is applied at once, without waiting.
					if (sp.getBoolean(mac + "LostNow", false)) {
						search_or_dis_tv.setText(getResources().getString(
								R.string.search_device_start_tv));
						// Removes the pending repeat by slot id before the slot and msgid are
						// released; the reads must come first, because msgid is zeroed afterwards.
						Timerhandler.removeMessages(sp.getInt(mac + "msgid", 0));
						handid.remove(sp.getInt(mac + "msgid", 0));
						sp.edit().putInt(mac + "msgid", 0).commit();
						connect_or_dis_tv.setText(getResources().getString(
								R.string.connect_text_start_connected));
						connect_or_dis_btn
								.setBackgroundResource(R.drawable.home_detail_disconnected);
					}

					/*
					 * 断开两秒后未重连，寻找文字复位
					 */
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!sp.getBoolean(mac + "connect_state",
									false)) {
								search_or_dis_tv.setText(getResources()
										.getString(
												R.string.search_device_start_tv));
								Timerhandler.removeMessages(sp.getInt(mac + "msgid", 0));
								handid.remove(sp.getInt(mac + "msgid", 0));
								sp.edit().putInt(mac + "msgid", 0).commit();
								connect_or_dis_tv
										.setText(getResources()
												.getString(
														R.string.connect_text_start_connected));
								connect_or_dis_btn
										.setBackgroundResource(R.drawable.home_detail_disconnected);
							}
						}
					}, 2000);

				} else if ("com.cn.cancle.alarm".equals(action)) {
					// Acts only if this device is the one recorded as currently alarming. It
					// clears alarm_on_or_off and resets the search label after one second.
					if (mac.equals(sp
							.getString("currented_alarm_mac", ""))) {
						editor.putBoolean(mac + "alarm_on_or_off", false)
								.commit();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								search_or_dis_tv.setText(getResources()
										.getString(
												R.string.search_device_start_tv));
							}
						}, 1000);
					}

				} else if ("device.update".equals(action)) {
					// Reads the row for the mac stored under "device_update_mac", which savedata
					// commits before sending this broadcast, rather than the mac in the intent.
					// The defaults below apply when no row matches.
					String device_mac = sp.getString(
							"device_update_mac", "");
					DatabaseHelper db = DatabaseHelper.getInstance(context);
					String image_url = "";
					String name = "ITAG";
					int mBatteryLevel = 0;
					int distanceLevel = 0;
					String alarm_str = "2";
					Cursor cursor = db
							.select("device_set", null, " mac = ? ",
									new String[] { device_mac }, null, null,
									null, null);
					while (cursor.moveToNext()) {
						image_url = cursor.getString(cursor
								.getColumnIndex("image_url"));
						name = cursor.getString(cursor.getColumnIndex("name"));
						// The battery column is read as a string and parsed, so a non-numeric
						// value throws NumberFormatException.
						mBatteryLevel = Integer.valueOf(cursor.getString(cursor.getColumnIndex("mBatteryLevel")));
						distanceLevel = cursor.getInt(cursor.getColumnIndex("alarm_distance"));
						alarm_str = cursor.getString(cursor.getColumnIndex("alarm_str"));
					}
					cursor.close();
					// The threshold depends on alarm_str: "0" gives 5, "1" gives 10, and any other
					// value gives 15. For example, alarm_str "1" with alarm_distance 12 sends the
					// alarm broadcast because 12 > 10, while 8 sends nothing.
					if(alarm_str.equals("0")){
						if(distanceLevel>5){
							sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac",mac));
						}
					}else if(alarm_str.equals("1")){
						if(distanceLevel>10){
							sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac",mac));
						}
					}else{
						if(distanceLevel>15){
							sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac",mac));
						}
					}
					// The photo is replaced only for a non-empty path, and the battery only when
					// it is non-zero, so a 0 keeps whatever text was there.
					if (!StringUtil.isEmpty(image_url)) {
						connect_device.setImageBitmap(ImageUtils.comp(BitmapUtil.getBitmap(image_url)));
						Log.e("connect","rao 设置照片2");
					} 
					if(name!=null){
						title.setText(name);
					}
					if(mBatteryLevel!=0){
						tvelectricity.setText(mBatteryLevel+"%");
					}

				} else if ("flyjiang.user.update".equals(action)) {
					// Only the switch's look and the static flag change here; device_set is not
					// written.
					alarm_on_off.setBackgroundResource(R.drawable.alarm_off);
					isChecked = false;
				}
			}
		}
	};


	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("flyjiang.user.connection");
		myIntentFilter.addAction("flyjiang.user.disconnection");
		myIntentFilter.addAction("flyjiang.user.update");
		myIntentFilter.addAction("com.cn.cancle.alarm");
		myIntentFilter.addAction("device.update");
		myIntentFilter.addAction("com.cn.alarm.click");
		myIntentFilter.addAction("flyjiang.user.updatedevice_state");
		myIntentFilter.addAction("update.find.device.button");
		myIntentFilter.addAction("handlesend");
		// Passing a broadcast permission means only senders holding Constants.BROADCAST_PERMISSION
		// are delivered to this receiver.
		registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		// Saves on every pause. The resulting "device.update" broadcast also reaches this screen's
		// own receiver, which stays registered until onDestroy.
		savedata();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Asks a crop activity for a 200x200 square image returned as a bitmap in the result extras;
	 * the result comes back with RESULT_REQUEST_CODE and is handled by getImageToView.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * An empty name field falls back to the name loaded from device_set. image_url is written from
	 * img_url, which is null if no row was loaded and no photo was picked.
	 */
	private void savedata() {
		Map<String, String> map = new HashMap<String, String>();
		if ("".equals(etname.getText().toString())) {
			map.put("name", name);
		} else {
			map.put("name", etname.getText().toString());
		}
		map.put("image_url", img_url);
		DatabaseHelper db = DatabaseHelper.getInstance(this);
		db.update("device_set", "mac", mac, map);
		/* 通知修改名字 */
		try {
			// The rename broadcast is sent only while the device is connected and the field
			// differs from the loaded name. The name goes out as ISO-8859-1 bytes, so characters
			// outside that charset become '?'.
			if (sp.getBoolean(mac + "connect_state",
					false)&&!name.equals(etname.getText().toString())) {
				ConnectActivity.this.sendBroadcast(new Intent(
						"edit_device_name").putExtra("mac", mac)
						.putExtra("name", map.get("name").getBytes("ISO-8859-1")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* 通知界面更新 */
		editor.putString("device_update_mac", mac).commit();
		this.sendBroadcast(new Intent("device.update")
				.putExtra("mac", mac));
		/* 删除临时图片 */
		if (photo != null) {
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/edit_headimg.png");
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	private String imagePath;
	private Uri imageUri;

	/**
	 * The path is looked up, but cropImage crops imageUri itself.
	 */
	private void handleImageBeforeKitKat(Intent intent) {
		imageUri = intent.getData();
		imagePath = getImagePath(imageUri, null);
		cropImage();
	}

	/**
	 * Builds the screen from the intent's mac, prefs and device_set. The connecting text set from
	 * the shared connection list is overwritten by the connect_state branch below. The
	 * disconnecting and connecting flags are applied last, so they win; if both are set,
	 * connecting wins because it is applied after.
	 */
	private void setDefaultData() {
		System.out.println(getIntent().getIntExtra("state", 1) + "state");
		mac = getIntent().getStringExtra("mac");

		if (!sp.getBoolean(mac + "connect_state", false)) {
			alarm.setEnabled(false);
		} else {
			alarm.setEnabled(true);

		}
		if (Constants.getConlist() != null) {
			for (int i = 0; i < Constants.getConlist().size(); i++) {
				if (Constants.getConlist().get(i).equals(mac)) {
					connect_or_dis_tv
							.setText(R.string.connect_text_start_connecting);
				}
			}
		}
		// Any earlier alarm state for this device is cleared each time the screen opens.
		editor.putBoolean(mac + "alarm_on_or_off", false).commit();
		connect_or_dis_btn.setEnabled(true);
		search_or_dis_tv.setText(getResources().getString(
				R.string.search_device_start_tv));

		DatabaseHelper db = DatabaseHelper.getInstance(this);
		if (sp.getInt(mac + "msgid", 0) == 0) {
			search_or_dis_tv.setText(getResources().getString(
					R.string.search_device_start_tv));
		} else {
			search_or_dis_tv.setText(getResources().getString(
					R.string.search_device_stop_tv));
		}

		if (sp.getBoolean(mac + "connect_state",
				false)) {
			Constants.showPrintlnLog(mac + "断开连接");
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_stop_connected));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_connected);
		} else {
			Constants.showPrintlnLog(mac + "开始连接");
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_start_connected));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_disconnected);

		}

		Cursor cursor = db.select("device_set", null, " mac = ? ",
				new String[] { mac }, null, null, null, null);
		while (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			img_url = cursor.getString(cursor.getColumnIndex("image_url"));
			mBatteryLevel = cursor
					.getInt(cursor.getColumnIndex("mBatteryLevel"));
			// A null bitmap, for example when the stored path is missing, falls back to the
			// default head image.
			Bitmap bitmap = BitmapUtil.getBitmap(img_url);
			if (bitmap != null) {
				connect_device
						.setImageBitmap(ImageUtils.comp(bitmap));
				Log.e("connect","rao 设置照片3");
			} else {
				connect_device.setImageResource(R.drawable.edit_headimg);
			}
			title.setText(name);
			etname.setText(name);
			tvelectricity.setText(mBatteryLevel + "%");
			int is_lost = cursor.getInt(cursor.getColumnIndex("losting"));
			if (is_lost == 0) {
				isChecked = true;
				alarm_on_off.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.alarm_on));
			} else {
				alarm_on_off
						.setBackgroundResource(R.drawable.alarm_off);
				isChecked = false;
			}

			String alarm_str = cursor.getString(cursor
					.getColumnIndex("alarm_str"));
			// Maps alarm_str "0", "1" and "2" to progress 0, 50 and 100; any other value leaves
			// the bar where it is. setProgress fires the listener attached in init, so loading
			// writes the same alarm_str back and sets distanceLevel.
			if (alarm_str.equals("0")) {
				distance_seekbar.setProgress(0);
			} else if (alarm_str.equals("1")) {
				distance_seekbar.setProgress(50);
			} else if (alarm_str.equals("2")) {
				distance_seekbar.setProgress(100);
			}
		}
		cursor.close();
		// Records the loaded position as the baseline for the snap direction in
		// onStopTrackingTouch.
		startpos = distance_seekbar.getProgress();
		if (sp.getBoolean(
				mac + "disconnecting", false)) {
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_stop_disconnecting));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_connected);
			connect_or_dis_btn.setEnabled(false);
			alarm.setEnabled(false);
		}
		if (sp.getBoolean(mac + "connecting",
				false)) {
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_start_connecting));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_disconnected);
			connect_or_dis_btn.setEnabled(false);
			alarm.setEnabled(false);
		}

	}

	/**
	 * Takes the bitmap from the "data" extra, saves it as Avatar/<mac>.jpg and points img_url at
	 * it, so the next savedata stores the new path.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			connect_device.setImageBitmap(ImageUtils.comp(photo));
			Log.e("connect","rao 设置照片1");
			BitmapUtil.save(photo, Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/Avatar/" + mac + ".jpg");
			img_url = Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/Avatar/" + mac + ".jpg";
		}
	}

	private String img_url;

	/**
	 * Same refresh as setDefaultData, except that name, photo, alarm_on_or_off and startpos are
	 * not touched.
	 */
	private void updateData() {
		System.out.println(getIntent().getIntExtra("state", 1) + "state");
		mac = getIntent().getStringExtra("mac");

		if (!sp.getBoolean(mac + "connect_state", false)) {
			alarm.setEnabled(false);
		} else {
			alarm.setEnabled(true);
		}
		if (Constants.getConlist() != null) {
			for (int i = 0; i < Constants.getConlist().size(); i++) {
				if (Constants.getConlist().get(i).equals(mac)) {
					connect_or_dis_tv
							.setText(R.string.connect_text_start_connecting);
				}
			}
		}

		connect_or_dis_btn.setEnabled(true);
		if (sp.getInt(mac + "msgid", 0) == 0) {
			search_or_dis_tv.setText(getResources().getString(
					R.string.search_device_start_tv));
		} else {
			search_or_dis_tv.setText(getResources().getString(
					R.string.search_device_stop_tv));
		}

		DatabaseHelper db = DatabaseHelper.getInstance(this);

		if (sp.getBoolean(mac + "connect_state",
				false)) {
			Constants.showPrintlnLog(mac + "断开连接");
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_stop_connected));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_connected);
		} else {
			Constants.showPrintlnLog(mac + "开始连接");
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_start_connected));
			Log.e("STATE_CONNECTED","界面刷新为开始连接!");
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_disconnected);

		}

		Cursor cursor = db.select("device_set", null, " mac = ? ",
				new String[] { mac }, null, null, null, null);
		while (cursor.moveToNext()) {
			mBatteryLevel = cursor
					.getInt(cursor.getColumnIndex("mBatteryLevel"));
			tvelectricity.setText(mBatteryLevel + "%");
			int is_lost = cursor.getInt(cursor.getColumnIndex("losting"));
			if (is_lost == 0) {
				isChecked = true;
				alarm_on_off.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.alarm_on));
			} else {
				alarm_on_off
						.setBackgroundResource(R.drawable.alarm_off);
				isChecked = false;
			}

			String alarm_str = cursor.getString(cursor
					.getColumnIndex("alarm_str"));
			if (alarm_str.equals("0")) {
				distance_seekbar.setProgress(0);
			} else if (alarm_str.equals("1")) {
				distance_seekbar.setProgress(50);
			} else if (alarm_str.equals("2")) {
				distance_seekbar.setProgress(100);
			}

		}
		cursor.close();

		if (sp.getBoolean(
				mac + "disconnecting", false)) {
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_stop_disconnecting));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_connected);
			connect_or_dis_btn.setEnabled(false);
			alarm.setEnabled(false);
		}
		if (sp.getBoolean(mac + "connecting",
				false)) {
			connect_or_dis_tv.setText(getResources().getString(
					R.string.connect_text_start_connecting));
			connect_or_dis_btn
					.setBackgroundResource(R.drawable.home_detail_disconnected);
			connect_or_dis_btn.setEnabled(false);
			alarm.setEnabled(false);
		}

	}

	int mBatteryLevel;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Progress at the last snap or load, used to decide which way a drag went.
	 */
	private int startpos = 0;

	/**
	 * Looks up the views and attaches every listener. It must run before anything that touches
	 * these fields.
	 */
	private void init() {
		toast = new ToastUtil(this);
		detail_delete = (ImageView) findViewById(R.id.detail_delete);
		tvelectricity = (TextView) findViewById(R.id.tvelectricity);
		connect_device = (ImageView) findViewById(R.id.connect_device);
		connect_or_dis_btn = (Button) findViewById(R.id.connect_or_dis_btn);
		title = (TextView) findViewById(R.id.connect_title);
		etname = (EditText) findViewById(R.id.editText1);
		alarm = (Button) findViewById(R.id.detail_search);
		alarm_on_off = (Button) findViewById(R.id.connect_start_or_stop_lost);
		all_return_back1 = (ImageView) findViewById(R.id.all_return_back1);
		connect_or_dis_tv = (TextView) findViewById(R.id.tv_connect_start_or_stop);
		search_or_dis_tv = (TextView) findViewById(R.id.tv_search_start_or_stop);
		distance_seekbar = (SeekBar) findViewById(R.id.distance_seekbar);
		distance_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps by drag direction, comparing startpos with the release position. Examples:
				// from 50, releasing at 70 gives 50 - 70 < 0, an upward move, and 70 >= 50 snaps
				// to 100. From 50, releasing at 30 gives 20 >= 0, a downward move, and snaps to 0.
				// From 0, releasing at 30 is upward and snaps to 50. Releasing where it started
				// counts as downward, so 50 stays at 50.
				if (startpos - lastpos >= 0) {
					if (lastpos >= 0 && lastpos < 50) {
						distance_seekbar.setProgress(0);
						startpos = 0;
					} else if (lastpos >= 50 && lastpos <= 100) {
						distance_seekbar.setProgress(50);
						startpos = 50;
					}
				} else {
					if (lastpos >= 0 && lastpos < 50) {
						distance_seekbar.setProgress(50);
						startpos = 50;
					} else if (lastpos >= 50 && lastpos <= 100) {
						distance_seekbar.setProgress(100);
						startpos = 100;
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only the snap points 0, 50 and 100 map to a level, with distanceLevel 5, 10 or
				// 15. Intermediate progress during a drag leaves alarm_distance null, so
				// device_set is not written.
				String alarm_distance = null;
				lastpos = progress;
				if (progress == 0) {
					editor.putInt("distanceLevel", 5).commit();
					alarm_distance = "0";
				} else if (progress == 50) {
					editor.putInt("distanceLevel", 10).commit();
					alarm_distance = "1";
				} else if (progress == 100) {
					editor.putInt("distanceLevel", 15).commit();
					alarm_distance = "2";
				}

				DatabaseHelper db = DatabaseHelper
						.getInstance(ConnectActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("alarm_str", alarm_distance);
				if (alarm_distance != null)
					db.update("device_set", "mac", mac, map);
			}
		});
		connect_or_dis_btn.setOnClickListener(new OnClickListenerImpl());
		connect_device.setOnClickListener(new OnClickListenerImpl());
		tvelectricity.setOnClickListener(new OnClickListenerImpl());
		detail_delete.setOnClickListener(new OnClickListenerImpl());
		alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A msgid of 0 starts a search. The on broadcast goes out at once. The first free
				// slot from 1 to 8 is claimed, the mac is persisted to msglist once, the slot is
				// stored as msgid, and the first repeat is queued for 10 seconds later. Example:
				// with slots 1 and 2 taken, i = 3 is used. If all eight are taken, currentid stays
				// 0 and msgid is not written.
				if (sp.getInt(mac + "msgid", 0) == 0) {
					editor.putBoolean(mac + "alarm_on_or_off", true)
							.commit();
					search_or_dis_tv.setText(getResources().getString(
							R.string.search_device_stop_tv));
					ConnectActivity.this.sendBroadcast(new Intent(
							"find.devicel.alarm.on").putExtra("mac", mac));
					is_alarm = false;
					/* 将消息发送到hand队列 */
					Message msg = new Message();
					int currentid = 0;
					for (int i = 1; i < 9; i++) {
						if (!handid.containsKey(i)) {
							currentid = i;
							handid.put(i, mac);
							// 第一次存储缓存
							if (!msglist.contains(mac)) {
								msglist.add(mac);
								setPreferenceKey_MsgList(
										ConnectActivity.this, msglist);
							}
							sp.edit()
									.putInt((mac + "msgid"), i)
									.commit();
							break;
						}
					}
					msg.what = currentid;
					msg.obj = mac;
					ConnectActivity.Timerhandler.sendMessageDelayed(msg, 10000);
					Log.e("Constants", "sendmsg");
		
				} else {
					// Removing pending messages
					if (Timerhandler != null) {
						Timerhandler.removeMessages(sp.getInt(
								mac + "msgid", 0));
					}
					ConnectActivity.this.sendBroadcast(new Intent(
							"find.devicel.alarm.off").putExtra("mac", mac));
					handid.remove(sp.getInt(mac + "msgid", 0));
					sp.edit().putInt((mac + "msgid"), 0).commit();
					Log.e("Constants", "removemsg");
					editor.putBoolean(mac + "alarm_on_or_off", false)
							.commit();
					search_or_dis_tv
							.setText(R.string.search_device_start_tv);
					is_alarm = true;
				}

			}
		});

		all_return_back1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		alarm_on_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the losting column: 0 means alarm on, 1 means off.
				int isLost = 0;
				if (!isChecked) {
					isChecked = true;
					isLost = 0;
					alarm_on_off
							.setBackgroundResource(R.drawable.alarm_on);
					// The runnable runs at about 200, 400 and 600 ms; on the third run runCount is
					// 2 and nothing is re-posted. Turning the switch off resets runCount to 0.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (runCount == 0) {
								handler.postDelayed(this, 200);
								runCount++;
							} else if (runCount == 1) {
								handler.postDelayed(this, 200);
								runCount++;
							} else if (runCount == 2) {
								// 第三次执行后停止
							} else {
								runCount = 0;
								handler.removeCallbacks(this);
							}
						}
					}, 200);
				} else {
					isChecked = false;
					runCount = 0;
					isLost = 1;
					alarm_on_off
							.setBackgroundResource(R.drawable.alarm_off);
				}
				DatabaseHelper db = DatabaseHelper.getInstance(ConnectActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				map.put("losting", isLost + "");
				db.update("device_set", "mac", mac,
						map);

			}
		});

	}

	/**
	 * On the first call the dialog is created and shown once so its window can take the inflated
	 * content view, then dismissed. The caller sets the texts and shows it again.
	 */
	private void showDialog() {
		dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_view,
				null);
		cancle = (Button) dialog_view.findViewById(R.id.dialog_cancle);
		done = (Button) dialog_view.findViewById(R.id.dialog_done);
		dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
		dialog_content = (TextView) dialog_view
				.findViewById(R.id.dialog_content);
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.getWindow().setContentView(dialog_view);
		}
		dialog.dismiss();
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming deletion marks the device disconnecting, asks for a disconnect,
				// deletes its row, clears all per-mac connection flags, announces the deletion,
				// and closes the activities registered with ExitManager2.
				alarm.setEnabled(true);
				Constants.showPrintlnLog(mac + "发送断开连接");
				editor.putBoolean("send_dis_connect", true).commit();

				sp.edit().putBoolean(mac + "disconnecting", true).commit();

				sendBroadcast(new Intent("disconnecting.device")
						.putExtra("mac", mac));

				DatabaseHelper db = DatabaseHelper.getInstance(ConnectActivity.this);
				db.delete("device_set", "mac", mac);

				// These removals also undo the disconnecting flag set just above, so no stale flag
				// survives the deleted device.
				sp.edit().remove(mac + "connecting").commit();
				sp.edit().remove(mac + "disconnecting").commit();
				sp.edit().remove(mac + "autodisconnecting").commit();
				sp.edit().remove(mac + "connect_state").commit();
				sendBroadcast(new Intent("delete.device")
						.putExtra("mac", mac));
				ExitManager2.getInstance().exit();
				dialog.dismiss();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Shared click handler that dispatches on view id. The battery text view has no case and falls
	 * through to default.
	 */
	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_delete:
				showDialog();
				dialog_title.setText(getResources().getString(
						R.string.record_dialog_title));
				dialog_content.setText(getResources().getString(
						R.string.record_dialog_content));
				dialog.show();
				break;
			case R.id.connect_device:
				new DialogView(ConnectActivity.this, findViewById(R.id.layout_root)).showPw();
				break;
			case R.id.connect_or_dis_btn:
				// Starting a connection is allowed only while fewer than 3 devices are counted,
				// adding rows with state 0 in device_set to devices whose connecting flag is set.
				// Example: two rows with state 0 plus one device connecting gives 3, so the toast
				// is shown instead.
				alarm.setEnabled(false);
				if (!sp.getBoolean(
						mac + "connect_state", false)) {
					DatabaseHelper db = DatabaseHelper.getInstance(ConnectActivity.this);
					lists_already_connect.clear();
					Cursor cursor = db.select("device_set");
					while (cursor.moveToNext()) {
						DeviceEntity entity = new DeviceEntity();
						String image_url = cursor.getString(cursor
								.getColumnIndex("image_url"));
						entity.setImage_url(image_url);
						// This local mac shadows the field only inside the while body; code after
						// the loop uses the field.
						String mac = cursor
								.getString(cursor.getColumnIndex("mac"));
						entity.setMac(mac);
						String name = cursor
								.getString(cursor.getColumnIndex("name"));
						entity.setName(name);
						entity.setIs_anni(false);
						entity.setState(Integer.valueOf(cursor
								.getString(cursor.getColumnIndex("state"))));
						entity.setmBatteryLevel(Integer.valueOf(cursor
								.getString(cursor.getColumnIndex("mBatteryLevel"))));
						entity.setmBatteryScale(Integer.valueOf(cursor
								.getString(cursor.getColumnIndex("mBatteryScale"))));
						entity.setAlarm_distance(Integer.valueOf(cursor
								.getString(cursor.getColumnIndex("alarm_distance"))));
						lists_already_connect.add(entity);
					}
					cursor.close();
					int count = 0;
					for (int i = 0; i < lists_already_connect.size(); i++) {
						if (lists_already_connect.get(i).getState() == 0) {
							count++;
						}
					}
					for (int i = 0; i < lists_already_connect.size(); i++) {
						if (sp.getBoolean(
								lists_already_connect.get(i).getMac()
										+ "connecting", false)) {
							count++;
							Log.e("home", "share-connecting-count:" + count);
						}
					}
					if (count < 3) {
						Constants.showPrintlnLog(mac + "发送请求连接");
						connect_or_dis_tv.setText(getResources().getString(
								R.string.connect_text_start_connecting));
						/**
						 * 更新主页面
						 */
						Intent i = new Intent(
								"flyjiang.user.update_homepage");
						// 通知主页面更新
						ConnectActivity.this.sendBroadcast(i);
						connect_or_dis_btn
								.setBackgroundResource(R.drawable.home_detail_disconnected);
						// The mac is added to the shared connection list only long enough to send
						// a copy of it in the broadcast, then removed, so the extra keeps the mac
						// after the removal.
						if(!Constants.getConlist().contains(mac)){
							Constants.getConlist().add(mac);
						}
						ConnectActivity.this.sendBroadcast(new Intent(
								"connecting.device").putExtra(
								"connlists", new ArrayList<String>(Constants.getConlist())));
						Constants.getConlist().remove(mac);
					} else {
						Toast.makeText(ConnectActivity.this,
								getResources().getString(
										R.string.no_more_three),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Log.e("STATE_CONNECTED",mac+"断开中");
					Constants.showPrintlnLog(mac + "发送断开连接");
					/* 移除广播消息 */
					Timerhandler.removeMessages(sp.getInt(
							mac + "msgid", 0));
					ConnectActivity.this
							.sendBroadcast(new Intent(
									"find.devicel.alarm.off").putExtra("mac",
									mac));
					handid
							.remove(sp.getInt(mac + "msgid", 0));
					sp.edit().putInt((mac + "msgid"), 0).commit();
					editor.putBoolean("send_dis_connect", true).commit();
					sp.edit().putBoolean(mac + "disconnecting", true)
							.commit();
					// The devicelost flag changes which label is shown and is cleared once it has
					// been used.
					if (!sp.getBoolean("devicelost", false)) {
						connect_or_dis_tv.setText(getResources().getString(
								R.string.connect_text_stop_disconnecting));
					} else {
						connect_or_dis_tv.setText(getResources().getString(
								R.string.connect_text_start_connecting));
						sp.edit().putBoolean("devicelost", false).commit();
					}
					/**
					 * 更新主页面
					 */
					Intent i = new Intent(
							"flyjiang.user.update_homepage");
					ConnectActivity.this.sendBroadcast(i);
					connect_or_dis_btn
							.setBackgroundResource(R.drawable.home_detail_connected);
					ConnectActivity.this.sendBroadcast(new Intent(
							"disconnecting.device").putExtra(
							"mac", mac));
				}
				// Stays disabled until a connection or disconnection broadcast, or updateData,
				// enables it again.
				connect_or_dis_btn.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}

	private class OnCheckedChangeListenerImpl implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Codes 1, 2 and 3 drive the return-data crop flow; the literals 1001, 1002 and 1003 drive the
	 * file-based one.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;
	public static final int CAMERA_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("rao", "requestCode:" + requestCode + "; resultCode: " + resultCode);
		// Only RESULT_OK is handled. Code 1 crops the picked image, code 2 crops the fixed camera
		// file, and both come back as code 3. Code 1001 leads to cropPhoto, and 1003 leads to
		// handleImageOnKitKat or handleImageBeforeKitKat and then cropImage, all of which return
		// as 1002.
		if (resultCode == RESULT_OK) {
			if (IMAGE_REQUEST_CODE == requestCode) {
				//选择图片
				if (data != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
			} else if (CAMERA_REQUEST_CODE == requestCode) {
				if (resultCode != RESULT_CANCELED) {
					if (Tools.hasSdcard()) {
						File tempFile = new File(Environment
								.getExternalStorageDirectory()
								+ "/DCIM/Camera/edit_headimg.png");
						startPhotoZoom(Uri.fromFile(tempFile));
					}
				}
			} else if (RESULT_REQUEST_CODE == requestCode) {
				if (data != null) {
					getImageToView(data);
				}
			}
			// 适配7.0,修改获取图片的uri的方式
			else if (requestCode==1001) {
				Log.e("jiang",
						"resultCode: " + resultCode);
				if (resultCode != RESULT_CANCELED) {
					cropPhoto();
				}
			} else if (requestCode == 1002) {
				if (data != null) {
					try {
						// imageUri points at the crop output here: cropImage switches it to the
						// output file, and cropPhoto uses one file as both input and output.
						InputStream cropped = getContentResolver().openInputStream(imageUri);
						photo = BitmapFactory.decodeStream(cropped);
						cropped.close();
						BitmapUtil.save(photo, Environment
								.getExternalStorageDirectory()
								+ "/DCIM/Camera/Avatar/" + mac + ".jpg");
						img_url = Environment.getExternalStorageDirectory()
								+ "/DCIM/Camera/Avatar/" + mac + ".jpg";
						connect_device.setImageBitmap(ImageUtils.comp(photo));
						Log.e("connect","rao 设置照片4");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (requestCode == 1003) {
				Log.e("rao", "sdk" + Build.VERSION.SDK_INT);
				// Album results are split at API 19, the level where document URIs appear.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// open album 4.4 or upper system
					handleImageOnKitKat(data);
				} else {
					// open album below android4.4
					handleImageBeforeKitKat(data);
				}
			}
		}

	}

	/**
	 * Resolves a file path from the picked URI by its kind: a media document by its id after the
	 * colon, a downloads document by a numeric id appended to the public downloads URI, a content
	 * URI by query, or a file URI directly. A non-numeric downloads id makes Long.valueOf throw.
	 */
	@SuppressLint("NewApi")
	private void handleImageOnKitKat(Intent data) {
		imagePath = null;
		if (data != null) {
			imageUri = data.getData();
			if (imageUri != null) {
				if (DocumentsContract.isDocumentUri(this, imageUri)) {
					// If Uri is document type, via document id handle it.
					String docId = DocumentsContract.getDocumentId(imageUri);
					if ("com.android.providers.media.documents"
							.equals(imageUri.getAuthority())) {
						String id = docId.split(":")[1]; // Resolve image's id
															// (id-format:"image:459")
						String selection = MediaStore.Images.Media._ID + "="
								+ id;
						imagePath = getImagePath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								selection);
					} else if ("com.android.downloads.documents"
							.equals(imageUri.getAuthority())) {
						// Document is download type
						Uri contentUri = ContentUris.withAppendedId(Uri
								.parse("content://downloads/public_downloads"),
								Long.valueOf(docId));
						imagePath = getImagePath(contentUri, null);
					}
				} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
					// If Uri is content type, set normal method.
					imagePath = getImagePath(imageUri, null);
				} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
					// If Uri is file type, get image path directly.
					imagePath = imageUri.getPath();
				}
				// Cropping starts whether or not a path was resolved, because the crop works on
				// imageUri.
				cropImage();
			}
		}
	}

	/**
	 * The crop writes to a file from FileStorage instead of returning a bitmap. imageUri is
	 * switched to that output after the input is set, so the 1002 result reads the cropped file.
	 */
	private void cropImage() {
		File temp = new FileStorage().createCropFile();
		Uri outputUri = Uri.fromFile(temp);
		Intent intent = new Intent("com.android.camera.action.CROP");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From API 24 the crop app needs a read grant to open a content URI it was handed.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());// 输出格式
		intent.putExtra("noFaceDetection", true);
		imageUri = outputUri;
		startActivityForResult(intent, 1002);
	}

	/**
	 * 获取图片路径
	 * 
	 * @param uri
	 * @param selection
	 */
	private String getImagePath(Uri uri, String selection) {
		// Returns the DATA column of the first row, or null when the query returns no cursor or no
		// rows.
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, selection, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 适配7.0,拍照后根据outputUri裁剪图片
	 */
	private void cropPhoto() {
		Log.e("jiang","cropPhoto");
		File file = new File(Environment.getExternalStorageDirectory(),
				"/temp/edit_headimg.jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Uri outputUri = Uri.fromFile(file);// 缩略图路径地址
		Intent intent = new Intent("com.android.camera.action.CROP");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// 适配7.0,修改intent的data和type(分类)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(this,
					"com.quavidex.smartkey.fileprovider", file);
		} else {
			imageUri = Uri.fromFile(file);
		}
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());// 输出格式
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 1002);
	}

}
