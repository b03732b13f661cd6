package com.sl.fdq.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sl.fdq.activity.AlertDialogActivity;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.activity.RadarInfomationActivity;
import com.sl.fdq.base.Constants;
import com.sl.fdq.base.UILApplication;
import com.sl.fdq.utils.BluetoothManagerUtil;
import com.sl.fdq.utils.ClickState;
import com.sl.fdq.utils.DateUtil;
import com.sl.fdq.utils.GPSLocationUtil;
import com.sl.fdq.utils.NotificationUtil;
import com.sl.fdq.utils.RecordUtil;
import com.sl.fdq.utils.RingUtil;
import com.sl.fdq.utils.ToastUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙连接成功service管理
 * 
 */
@SuppressWarnings("deprecation")
public class UartService extends Service {
	private final static String TAG = UartService.class.getSimpleName();

	/**
	 * Alarm intents from clickAlarm that were raised while the app was in the background, keyed by
	 * device address; in that case the activity is not started, and a notification and sound are
	 * used instead.
	 */
	static HashMap<String, Intent> backgroundAlert = new HashMap<>();

	/**
	 * Lost-connection alert intents built by handler message 11 while the app was in the
	 * background, keyed by device address.
	 */
	static HashMap<String, Intent> backgroundLost = new HashMap<>();

	/**
	 * Action name that the characteristic read and change callbacks pass to broadcastUpdate.
	 */
	public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";

	/**
	 * Returned from onBind; a bound client calls getService on it to reach this service instance
	 * directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Start of the current out-of-distance episode in outOfDistance; null means no episode, and
	 * any in-range fourth reading sets it back to null.
	 */
	private Date curDate;
	/**
	 * Service that holds the writable alert characteristic; it is also the only UUID in
	 * serviceUuids, so the reconnect scan reports just the advertisers of this service.
	 */
	public static final UUID RX_ALART_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	/**
	 * Characteristic inside RX_ALART_UUID written by writeRXCharacteristic; the find-alarm
	 * broadcasts write the single byte 2 to start it and 0 to stop it.
	 */
	public static final UUID RX_CHAR_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");

	/**
	 * The Bluetooth base UUID; the 16-bit values below are placed into its first group.
	 */
	public static String Bluetooth_Base_UUID = "00000000-0000-1000-8000-00805F9B34FB";
	/**
	 * Battery service; enableTXNotification enables notifications on its level characteristic and
	 * issues one read, and broadcastUpdate stores the value in the mBatteryLevel column.
	 */
	public static UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
	public static UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
	/**
	 * Key service; it is the one service enableTXNotification requires, and notifications from
	 * RX_KEY_PRESS_UUID feed the click detection in broadcastUpdate.
	 */
	public static UUID RX_KEY_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
	public static UUID RX_KEY_PRESS_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");

	/**
	 * Configuration service: notifications are enabled on Disconnect_Reason, and the
	 * edit_device_name broadcast writes new name bytes to Ble_Name_Change.
	 */
	public static UUID User_Config = UUID.fromString("0000FF00-0000-1000-8000-00805F9B34FB");
	public static UUID Disconnect_Reason = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
	public static UUID Ble_Name_Change = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
	/**
	 * True while the value being handled came from a notification (onCharacteristicChanged) and
	 * false for a read result. broadcastUpdate counts a key press only when it is true, so a
	 * battery read is never taken for a press. The flag is shared by all devices.
	 */
	public boolean isuser = false;
	/**
	 * Address to gatt for each device whose services were set up. Only enableTXNotification adds
	 * entries, and the three close methods remove them. RSSI polling, the find-alarm writes and
	 * renaming look devices up here, so a device missing from it gets none of these.
	 */
	private static Map<String,BluetoothGatt> hashMapBluetoothGatt;
	/**
	 * Client configuration descriptor; enableTXNotification writes the enable value to every
	 * descriptor of a characteristic rather than looking this one up.
	 */
	public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Used by uuidStringFromUuid16: the mask keeps only the low 16 bits of the argument.
	 */
	private static final String UUID_BASE = "0000-1000-8000-00805F9B34FB";
	private static final int MASK_UUID16 = 0xFFFF;

	private static final long SCAN_PERIOD = 6300;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Main-thread handler created in onCreate; it carries the RSSI poll (2), reconnect queue (7),
	 * connect requests (8), lost alerts (11), the click cancel and the record toasts, plus the
	 * delayed runnables posted throughout the class.
	 */
	private Handler mHandler;
	/**
	 * Records each address the reconnect scan sees into hashMap; AsynConnect connects an address
	 * only after it has shown up here.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private ActivityManager activityManager;
	private PowerManager pm;
	/**
	 * The last alert's lock. Each alert takes a new one, held for 60 s: long enough to wake the
	 * screen for the alert, after which the screen may sleep again.
	 */
	private PowerManager.WakeLock wakeLock;
	private ToastUtil toastUtil;
	private String packageName;
	private Context context;
	private GPSLocationUtil gUtil;
	private SharedPreferences share = null;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * The GeoCoder is created on the first Baidu fix rather than in onCreate.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Created by the first handler message 7; its constructor starts the worker thread, which then
	 * serves every later reconnect.
	 */
	private AsynConnect asynConnect;
	/**
	 * Address to the 10 s service-discovery watchdog posted on STATE_CONNECTED. connect creates
	 * the map, so it exists before any connection callback reads it.
	 */
	private static Map<String,Runnable> maprunable;
	/**
	 * Reconnect queue of addresses whose link dropped without a manual disconnect, stored address
	 * to address. Message 7 copies it to AsynConnect, which removes each entry as it takes it.
	 */
	private static Map<String,String> mac_map;
	/**
	 * Set when a location record is wanted; the geocode results are written only while it is true,
	 * and writing one clears it.
	 */
	private boolean isLocation = false;
	private GeoCoder geoCoder;
	private String countryname;
	private String placename;
	private int ring_id = 0;
	private RingUtil ring;
	private SharedPreferences.Editor edit;
	/**
	 * Record type written to detail_record: "1" for a key-press location, "0" for a
	 * lost-connection location. A single field serves all pending addresses, so the last setter
	 * wins.
	 */
	private String type = "1";
	// 读取Rssi
	private int currentPosition;
	private int timeDeley;
	private int rssiAverage = 0;
	/**
	 * Addresses waiting for a location record; the next successful geocode result writes one row
	 * for each and then clears the list.
	 */
	private List<String> location_mac;
	private List<Float> alarm_distance = new ArrayList<>();
	private int count = 0;
	private LocationManager loctionManager;
	private LocationListener llistener;
	private BufferedWriter bw;
	private String log_mac;
	/**
	 * Per-address sum of |rssi| added at every fourth reading and set back to 0 straight after;
	 * enableTXNotification seeds each entry with 0.
	 */
	private HashMap<String, Integer> total_rssi;
	private BluetoothManagerUtil.BlueCallBack callBack;
	private String provider;

	private long firClick = 0;
	private long secClick = 0;
	private boolean isRecord = true;
	/**
	 * Per-address count of RSSI callbacks; each multiple of 4 triggers the distance update, radar
	 * refresh and log line.
	 */
	private HashMap<String, Integer> mHmCounts = new HashMap<>();
	/**
	 * Shared single-click flag: every key event sets it true, MSG_CANCEL after a double click sets
	 * it false, and the pending 1 s runnable in broadcastUpdate reads it.
	 */
	private boolean singleClick = true;
	public static final int MSG_SINGLE = 10001;
	public static final int MSG_CANCEL = 10002;
	public static final int MSG_RECORD_START = 10003;
	public static final int MSG_RECORD_STOP = 10004;

	/**
	 * Addresses the reconnect scan has seen; cleared before each new scan, so a connect attempt
	 * needs a fresh sighting.
	 */
	HashMap<String, String> hashMap = new HashMap<>();
	/**
	 * True while an LE scan started by AsynConnect is running; the worker or its 6 s runnable
	 * stops it and clears the flag.
	 */
	private boolean isStart = false;

	/**
	 * Count of RSSI log entries; a line break follows every second entry, so two readings share a
	 * line.
	 */
	private int log_i = 1;
	/**
	 * 单双击操作
	 *
	 */
	HashMap<String, ClickState> clickCount = new HashMap<>();

	private boolean isStop = false;
	RecordUtil recordUtil = RecordUtil.getInstance(context);

	/**
	 * Characteristics last found by enableTXNotification; the fields are shared by all devices.
	 */
	BluetoothGattCharacteristic KEYChar = null;
	BluetoothGattCharacteristic DisconnectChar = null;
	BluetoothGattCharacteristic BATTERYChar = null;

	int countNum = 0;
	/**
	 * Sets up the service before any connection: foreground notification, preference and database
	 * state reset, maps, the GATT callback, the broadcast receiver, the handler state machine, and
	 * the Baidu location client.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("服务初次启动", "服务初次启动");
		// From Android 8 a started service must call startForeground with a notification, which
		// needs a channel; channel id "1" and notification id 1 serve that purpose only.
		String id = "1";
		String name = UILApplication.getInstance().getResources().getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);
			Notification notification = new Notification.Builder(getApplicationContext(), id).build();
			startForeground(1, notification);
		}
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		location_mac = new ArrayList<>();
		context = getApplicationContext();
		toastUtil = new ToastUtil(context);
		total_rssi = new HashMap<String, Integer>();
		// This preference file holds every per-device flag as the device address followed by a
		// suffix, plus app-wide keys such as ALLRINGID, maptype and page.
		share = super.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		//如果之前存有后台铃声ID，则重新定义为0
		if (share.getInt("ALLRINGID", 0) != 0) {
			// PlaySoundInBackground plays only while ALLRINGID is 0, so a leftover id from an
			// earlier run would silence every background alert.
			share.edit().putInt("ALLRINGID", 0).commit();
		}
		edit = share.edit();
		//==============Google框架检测======================
		if (share.getInt("maptype", 0) == 0) {
			// A stored maptype of 0 means no map provider has been chosen yet; turnLocation picks
			// one and stores it, so this runs once.
			turnLocation();
		}

		// No gatt survives a new service instance, so rows marked connected (state "0") are set to
		// disconnected ("1") with connect_state false, and the transition flags of every row are
		// cleared, for example a "connecting" left true would make handler message 8 skip that
		// device forever.
		DatabaseHelper db = DatabaseHelper.getInstance(this);
		//已连接的设备全部设置为断开
		Map<String, String> map = new HashMap<String, String>();
		String[] selectionArgs = { "0" };
		Cursor cursor = db.select("device_set", null, " state = ? ", selectionArgs, null, null, null, null);
		while(cursor.moveToNext()){
			String cuur_mac = cursor.getString(cursor.getColumnIndex("mac"));
			// The same map is reused for every row; it only ever holds state "1".
			map.put("state", "1");
			db.update("device_set", "mac", cuur_mac, map);
			share.edit().putBoolean(cuur_mac+"connect_state", false).commit();
		}

		cursor.close();
		//设置所有状态
		cursor = db.select("device_set", null, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			String cuur_mac = cursor.getString(cursor.getColumnIndex("mac"));
			share.edit().putBoolean(cuur_mac+"connecting", false).commit();
			share.edit().putBoolean(cuur_mac+"disconnecting", false).commit();
			share.edit().putBoolean(cuur_mac+"autodisconnecting", false).commit();

		}
		cursor.close();
		ring = RingUtil.getInstance(context);
		// These maps are created fresh on each service start, which drops any gatt references from
		// an earlier instance.
		hashMapBluetoothGatt = new HashMap<>();
		mac_map = new HashMap<String, String>();
		// Must run before any connect, because connect passes mGattCallback to connectGatt.
		blueCallBack();
		registerBoradcastReceiver();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2://用于解决连续读取rssi过快问题
					// Works on a copy so that callbacks running on other threads cannot change the
					// key array's size while this step indexes into it.
					Map<String, BluetoothGatt> gatts = Collections.synchronizedMap(new HashMap<String, BluetoothGatt>());
					gatts.putAll(hashMapBluetoothGatt);
					Object[] keys = gatts.keySet().toArray();
					// Polling is round robin, reading one device per message. The spacing is 1000
					// / n ms, so each device is read about once per second; with 3 devices the
					// spacing is 333 ms. With no devices it polls again every 1 ms. A device that
					// dropped out can leave the index past the end, so it starts over then.
					if (currentPosition >= gatts.size()) {
						currentPosition = 0;
					}
					if (currentPosition < gatts.size()) {
						gatts.get(keys[currentPosition]).readRemoteRssi();
						currentPosition++;
						if (currentPosition == gatts.size()) {
							currentPosition = 0;
						}
					}
					if (gatts.size() == 0) {
						timeDeley = 1;
					} else {
						timeDeley = 1000 / gatts.size();
					}
					sendEmptyMessageDelayed(2, timeDeley);
					break;

				// Drains the reconnect queue into the worker. loadAsynConnect removes each address
				// from mac_map, so an address is handed over once per drop unless it is put back;
				// the message repeats every 30 s.
				case 7:
					Log.e(TAG, "nova handler7 开启任务队列，把连接断开的设备加入列表进行重新连接，3秒内进行重连");
					if (asynConnect == null) {
						asynConnect = new AsynConnect();
					}
					//连接不上的设备加入队列进行重连
					Map<String, String> copyMac_map = Collections.synchronizedMap(new HashMap<String, String>());
					copyMac_map.putAll(mac_map);
					Object[] key = copyMac_map.keySet().toArray();
					for (int i = 0; i < copyMac_map.size(); i++) {
						asynConnect.loadAsynConnect(copyMac_map.get(key[i]));
					}
					//30秒后再次执行队列
					sendEmptyMessageDelayed(7, 30000);
					break;

				// Connects each listed address that is neither connected nor already connecting;
				// setting "connecting" first makes a repeated request for the same address fall
				// into the log branch.
				case 8://扫描到的设备马上连接
					ArrayList<String> connlist = (ArrayList<String>) msg.getData().getSerializable("data");
					if(connlist != null){
						for (int i = 0; i < connlist.size(); i++) {
							if (!share.getBoolean(connlist.get(i) + "connect_state", false)) {
								if (!share.getBoolean(connlist.get(i) + "connecting", false)){
									// 连接状态
									share.edit().putBoolean(connlist.get(i) + "connecting", true).commit();

									Log.e(TAG, "nova handler8 进入连接方法");
									boolean connect = connect(connlist.get(i));
									Log.e(TAG, "nova handler8 连接结果：" + connect);
								}else{
									Log.e("STATE_CONNECTED",share.getBoolean(connlist.get(i)+"connecting",false)+"");
									Log.e("STATE_CONNECTED",share.getBoolean(connlist.get(i)+"disconnecting",false)+"");
									Log.e("STATE_CONNECTED",share.getBoolean(connlist.get(i)+"autodisconnecting",false)+"");
									Log.e("STATE_CONNECTED","手动重连发现已经正在连接");
								}
								// Removing shifts later entries down, so i-- keeps the loop from
								// skipping the next address; entries that were already connected
								// stay in the list.
								connlist.remove(i--);
							}
						}
					}
					break;
				case 10:
					sendBroadcast(new Intent("com.cn.alarm"));
					break;
				// Posted 10 s after AsynConnect finds that a connected device dropped and has not
				// come back. It cancels any find-alarm timer the connect screen holds under this
				// device's msgid, raises the lost alert once, and marks the device disconnected.
				case 11: //长时间连不上，回调掉线时间处理
					String mac = msg.getData().getString("mac");

					if(ConnectActivity.Timerhandler!=null){
						ConnectActivity.Timerhandler.removeMessages(share.getInt(mac+"msgid",0));
					}

					if(ConnectActivity.handid!= null) {
						ConnectActivity.handid.remove(Integer.valueOf(share.getInt(mac+"msgid",0)));
					}
					share.edit().putInt(mac+"msgid", 0).commit();
					sendBroadcast(new Intent("update.find.device.button").putExtra("mac", mac));
					String tones = msg.getData().getString("tones");
					Log.e("STATE_CONNECTED", "task.mac" + mac);
					Log.e("life", share.getBoolean(mac + "is_alarm", true) + "");

					//设置不在连接显示失去连接
					if (share.getBoolean(mac + "is_alarm", true)) {
						// The alert shows only while is_alarm is true (default true); it is set
						// false below, so later lost or distance alerts stay quiet until
						// cancelAlarm sets it back in its background branch.
						Intent it = new Intent(getApplicationContext(),
								AlertDialogActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("from", "lost");
						share.edit().putBoolean(mac+"lost", true).commit();
						String name = "";
						// When several rows match, the last one supplies id and name; id doubles
						// as the notification id.
						int id = 0;
						DatabaseHelper db = DatabaseHelper.getInstance(UartService.this);
						String[] selectionArgs = { mac };
						Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
						while (cursor.moveToNext()) {
							id = cursor.getInt(cursor.getColumnIndex("id"));
							name = cursor.getString(cursor.getColumnIndex("name"));
						}
						cursor.close();
						it.putExtra("msg", getResources().getString(R.string.txt_Equipment) + name+getResources().getString(R.string.txt_Has_lost_connection));

						it.putExtra("mac", mac);
						it.putExtra("tones", tones+"");
						it.putExtra("name", name+"");
						//发送handler通知
						sendBroadcast(new Intent("handlesend").putExtra("mac", mac));
						// Queues this address for a location record of type "0", which the next
						// geocode result writes.
						location_mac.add(mac);
						isLocation = true;
						type = "0";
						// 定位
						int maptype = share.getInt("maptype", R.string.baidumap);
						locationbyMap(maptype);
						Log.e(TAG, "location_mac_LOST11" + mac);

						// The wake lock is taken before the activity or notification so the screen
						// turns on for the alert.
						wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
						wakeLock.acquire(60000);
						if (!Constants.isApplicationBroughtToBackground(context)) {
							Log.e("duankai", mac);
							startActivity(it);

							// Set only when the activity was shown; after five minutes of failed
							// reconnects AsynConnect uses it to broadcast the disconnect and reset
							// the device's flags.
							share.edit().putBoolean(mac + "hasstart", true).commit();
						} else {

							// In the background no activity is started; the intent is kept, a
							// notification is posted and the tone loops through
							// PlaySoundInBackground.
							backgroundLost.put(mac, it);
							NotificationUtil.showNotification(context, it, id);//通知栏提示

							PlaySoundInBackground(Integer.valueOf(tones));//后台播放声音
						}
						share.edit().putBoolean(mac + "is_alarm", false)
								.commit();

					}

					share.edit().putString(mac + "mac", mac).commit();
					share.edit().putBoolean(mac+"LostNow", true).commit();

					Log.e("STATE_CONNECTED", "失去连接发广播");
					// Unlike DisconnectAndBrocast this keeps autodisconnecting true, so the 6 s
					// check in AsynConnect keeps putting the device back in the reconnect queue.
					LostDisconnectAndBrocast(mac);
					break;
				case MSG_CANCEL:
					singleClick = false;
					break;

				case MSG_RECORD_START:
					//toast提示声音录制开始
					toastUtil.getToast(getResources().getString(R.string.record_start));
					break;

				case MSG_RECORD_STOP:
					//toast提示声音录制结束
					toastUtil.getToast(getResources().getString(R.string.record_stop));
					break;
				default:
					break;
				}
			}
		};
		// Baidu location client with GPS on, bd09ll coordinates and a 1 s interval; onReceivePoi
		// stops it after the first fix, and locationbyMap starts it again for each later record.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
				hashMap.put(device.getAddress(), device.getAddress());
			}
		};
	}

	/**
	 * 选择google或百度地图
	 */
	private void turnLocation() {
		// Available Play Services license text is taken as the sign that Google services exist;
		// the chosen string resource id itself is stored as the map type marker.
		String googleStr = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
		if (googleStr != null) {
			edit.putInt("maptype", R.string.googlemap).commit();
		} else {
			edit.putInt("maptype", R.string.baidumap).commit();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the last alert's lock early if its 60 s timeout has not run out yet.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Keys are copied first because close removes entries from hashMapBluetoothGatt during
		// this loop.
		Object[] key = hashMapBluetoothGatt.keySet().toArray();
		for(int i=0;i<key.length;i++){
			if(hashMapBluetoothGatt.get(key[i]) != null) {
				close(hashMapBluetoothGatt.get(key[i]));
			}
		}

		System.out.println("后台服务停止");
		try {
			if (bw != null) {
				bw.flush();
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 日志文件创建
	 */
	private void initFileLog() {
		// Opens an appending writer on flytest_log/<log_mac>/log.text in external storage,
		// creating folders and file as needed. The previous writer is closed first, so the writer
		// always follows the device of the current reading.
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdPath + "/flytest_log/" + log_mac + "/log.text");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			if (bw != null) {
				bw.close();
			}
			FileWriter fw = new FileWriter(sdPath + "/flytest_log/" + log_mac + "/log.text", true);
			bw = new BufferedWriter(fw);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//rssi求距离
	public float getdistince(int rssi) {
		// Path-loss estimate 10^((|rssi| - 59) / 20); 2.0 makes the division floating point.
		// Example: rssi -79 gives 10^1 = 10, and rssi -69 gives 10^0.5, about 3.16.
		float distance = 0;
		int iRssi = Math.abs(rssi);
		distance = (float) Math.pow(10, (float)((iRssi - 59) / (10 * 2.0)));
		return distance;
	}

	/**
	 * Builds the one BluetoothGattCallback shared by every connection, so each method tells
	 * devices apart through gatt.getDevice().getAddress(). The catch shows a toast if the
	 * Bluetooth classes cannot be loaded.
	 */
	@SuppressLint("SimpleDateFormat")
	private void blueCallBack() {
		try {
			mGattCallback = new BluetoothGattCallback() {
				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
					super.onCharacteristicWrite(gatt, characteristic, status);
				}

				@Override
				public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
					super.onReadRemoteRssi(gatt, rssi, status);
					// Each polled reading is smoothed against the last stored value, and every
					// fourth one recalculates the stored distance and checks the alarm distance.
					String deviceMac = gatt.getDevice().getAddress();
					Log.e("orbit", "mac:"+gatt.getDevice().getAddress()+"\nrssi:"+rssi);
					// The smoothed value is stored under the bare address; 0 means no earlier
					// reading, so the raw value is stored as is.
					int lastRssi = share.getInt(deviceMac, 0);
					Log.e("orbit", "lastRssi:"+lastRssi);
					Integer readCount = mHmCounts.get(deviceMac);
					if (readCount == null) {
						readCount = 0;
						mHmCounts.put(deviceMac, 0);
					}
					//平滑处理信号强度
					if (lastRssi!=0) {
						// Readings within 8 dB are averaged. Example: last -60 and new -66 give
						// (-126)/2 = -63.
						if (Math.abs((lastRssi - rssi))<=8) {
							rssiAverage = (lastRssi + rssi)/2;
							share.edit().putInt(deviceMac, rssiAverage).commit();
						}else{
							// Larger jumps move halfway toward the new reading. Example: last -60
							// and new -80 give diff |20/2| = 10, and last > rssi, so -80 + 10 =
							// -70 is stored.
							int diff = Math.abs((lastRssi - rssi)/2);
							if (lastRssi>rssi) {
								share.edit().putInt(deviceMac, rssi + diff).commit();
							}else{
								share.edit().putInt(deviceMac, rssi - diff).commit();
							}
						}
					}else{
						share.edit().putInt(deviceMac, rssi).commit();
					}

					readCount = readCount.intValue() + 1;
					mHmCounts.put(deviceMac, readCount);

					// With the poll spacing of handler message 2, about one reading per device per
					// second, this branch runs roughly every four seconds per device.
					if (0 == readCount.intValue() % 4) {
						// 刷新雷达界面
						if (UILApplication.getInstance().radarActivity != null) {
							try {
								// Any exception here, for example from a handler that is not set,
								// is swallowed so the distance check still runs.
								RadarInfomationActivity.mHandler.sendEmptyMessage(0);
							} catch (Exception e) {
							}
						}

						// The sum grows only for a device still present in hashMapBluetoothGatt;
						// enableTXNotification seeded its entry with 0 when it added the gatt.
						Object[] keys = hashMapBluetoothGatt.keySet().toArray();
						for(int i=0;i<keys.length;i++){

							if(keys[i].equals(deviceMac)){
								total_rssi.put(deviceMac, total_rssi.get(deviceMac)+Math.abs(rssi));
							}
						}
						// Defaults used when no device_set row matches: distance 0 and alarm_str
						// "2" never trip the thresholds below.
						int storedDistance = 0;
						int losting = 0;
						String alarm_str = "2";
						DatabaseHelper db = DatabaseHelper.getInstance(context);
						String[] selectionArgs = { deviceMac };
						Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
						while(cursor.moveToNext()){
							storedDistance = cursor.getInt(cursor.getColumnIndex("alarm_distance"));
							alarm_str = cursor.getString(cursor.getColumnIndex("alarm_str"));
							losting = cursor.getInt(cursor.getColumnIndex("losting"));
						}
						cursor.close();

						// New distance 10^((|smoothed| - 69) / 25), rounded by adding 0.5 and
						// truncating. Example: -94 gives exponent 1, stored as "10"; -84 gives
						// 10^0.6, about 3.98, stored as "4".
						int smoothedRssi = Math.abs(share.getInt(deviceMac, 0));
						Log.e("orbit", "a:"+smoothedRssi);
						Float exponent = (float) ((smoothedRssi - 69) / (10 * 2.5));

						Map<String, String> map = new HashMap<String, String>();
						map.put("alarm_distance", (int)(Math.pow(10, exponent)  + 0.5) + "");
						Log.e("orbit", "distance:"+Math.pow(10, exponent));
						db.update("device_set", "mac", deviceMac, map);



						// storedDistance was read before the update above, so the thresholds compare
						// against the estimate from the previous 4th reading. losting must be 0.
						// alarm_str "0", "1" and "2" trip above 3, 7 and 11. With no row, the
						// defaults 0 and "2" never trip.
						if (0 == losting) {
							if(alarm_str.equals("0")){
								if (storedDistance > 3) {
									sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac", deviceMac));
									sendBroadcast(new Intent("com.cn.alarm").putExtra("mac", deviceMac));
									outOfDistance(gatt);
								}else{
									// Back in range ends the episode, so the next out-of-range
									// reading starts a new one with an immediate alert.
									curDate = null;
								}
							}else if(alarm_str.equals("1")){
								if (storedDistance > 7) {
									sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac", deviceMac));
									sendBroadcast(new Intent("com.cn.alarm").putExtra("mac", deviceMac));
									outOfDistance(gatt);
								}else{
									curDate = null;
								}
							}else if(alarm_str.equals("2")){
								if (storedDistance > 11) {
									sendBroadcast(new Intent("find.devicel.alarm.on").putExtra("mac", deviceMac));
									sendBroadcast(new Intent("com.cn.alarm").putExtra("mac", deviceMac));
									outOfDistance(gatt);
								}else{
									curDate = null;
								}
							}
						}
						// The sum covers only the four readings since the last check.
						total_rssi.put(deviceMac, 0);

						// 日志记录
						log_mac = deviceMac;
						SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
						initFileLog();
						try {
							bw.write(
									sdf.format(new Date()) + "  RSSI:" + rssi + "    "
									);
							bw.flush();
							if (log_i%2 == 0) {
								//日志换行
								bw.newLine();
							}
							log_i++;
						} catch (IOException e) {
							System.out.println("输出日志错误");
						}
					}
				}

				// First out-of-range check in an episode stamps curDate and alerts at once if
				// is_alarm is true. After that, a check more than 5 s after curDate restamps it
				// and alerts again if is_alarm has been set back to true. Each alert stops the
				// device's current ring, sets is_alarm false and shows the activity, or in the
				// background wakes the screen, notifies and loops tone 1.
				private void outOfDistance(final BluetoothGatt gatt) {

					final Date endDate = new Date(System.currentTimeMillis());//获取当前时间
					Log.e("endDate", endDate+String.valueOf(curDate));

					if (curDate == null) {//确定第一次进入时的时间
						curDate = new Date(System.currentTimeMillis()) ;
						if (share.getBoolean(
								gatt.getDevice().getAddress()
								+ "is_alarm", true)) {
							//停止当前蓝牙声音
							ring.stopSound(share.getInt(gatt.getDevice().getAddress()+"current_alarm_ring_id", 0));
							
							Intent it = new Intent(getApplicationContext(),
									AlertDialogActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("mac", gatt.getDevice().getAddress());
							it.putExtra("from", "outOfDistance");
							String address = gatt.getDevice().getAddress();
							String name = "";
							int tones = 1;
							int id = 0;
							DatabaseHelper db = new DatabaseHelper(UartService.this, null, null, 1);
							String[] selectionArgs = { address };
							Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
							while(cursor.moveToNext()){
								id = cursor.getInt(cursor.getColumnIndex("id"));
								name = cursor.getString(cursor.getColumnIndex("name"));
							}
							cursor.close();
							it.putExtra("msg", getResources().getString(R.string.txt_Your) + name+getResources().getString(R.string.txt_Left_the_safe_distance));
							Log.e("msgU", getResources().getString(R.string.txt_Your) + name+getResources().getString(R.string.txt_Left_the_safe_distance));
							it.putExtra("name", name);
							it.putExtra("tones", tones+"");
							Log.e("curDate", ""+String.valueOf(curDate));

							if (!Constants.isApplicationBroughtToBackground(context)) {
								startActivity(it);
							} else {
								wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
								wakeLock.acquire(60000);
								NotificationUtil.showNotification(context, it, id);
								PlaySoundInBackground(1);//后台播放声音
							}

							share.edit().putBoolean(gatt.getDevice().getAddress()+ "is_alarm", false).commit();
					
						}
					}

					// On the first call curDate was just set after endDate, so this is false; it
					// matters from the next call on. Example: a check at 5.2 s after the stamp
					// passes, while one at 4 s does not.
					if (endDate.getTime() - curDate.getTime() > 5000) {
						curDate = new Date(System.currentTimeMillis());
						if (share.getBoolean(
								gatt.getDevice().getAddress()
								+ "is_alarm", true)) {
							//停止当前蓝牙声音
							ring.stopSound(share.getInt(gatt.getDevice().getAddress()+ "current_alarm_ring_id", 0));
							
							Intent it = new Intent(getApplicationContext(),
									AlertDialogActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("mac", gatt.getDevice().getAddress());
							it.putExtra("from", "outOfDistance");
							String address = gatt.getDevice().getAddress();
							String name = "";
							int tones = 1;
							int id = 0;
							DatabaseHelper db = new DatabaseHelper(UartService.this, null, null, 1);
							String[] selectionArgs = { address };
							Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
							while(cursor.moveToNext()){
								id = cursor.getInt(cursor.getColumnIndex("id"));
								name = cursor.getString(cursor.getColumnIndex("name"));
							}
							cursor.close();
							it.putExtra("msg", getResources().getString(R.string.txt_Your) + name+getResources().getString(R.string.txt_Left_the_safe_distance));
							Log.e("msgU", getResources().getString(R.string.txt_Your) + name+getResources().getString(R.string.txt_Left_the_safe_distance));
							it.putExtra("name", name);
							Log.e("curDate", ""+String.valueOf(curDate));

							if (!Constants.isApplicationBroughtToBackground(context)) {
								startActivity(it);
							} else {
								wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
								wakeLock.acquire(60000);
								NotificationUtil.showNotification(context, it, id);
								PlaySoundInBackground(tones);//后台播放声音
							}
							share.edit().putBoolean(gatt.getDevice().getAddress()+ "is_alarm", false).commit();
						}
					}
				}

				// Handles link changes for all devices. On connect it arms a discovery watchdog
				// and starts service discovery; on disconnect the preference flags decide between
				// reconnecting, reporting a manual disconnect, reporting a failed attempt, or
				// reconnecting after a tag shutdown.
				@Override
				public void onConnectionStateChange(final BluetoothGatt gatt, int status,
						int newState) {
					Log.e(TAG, "nova 连接状态改变:" + gatt.getDevice().getAddress() + "--newstate:" + newState);
					Log.e("onConnectionStateChange", gatt.getDevice().getAddress() + ":status="+ status + " ,newState=" + newState);
					Log.e("STATE_CONNECTED", gatt.getDevice().getAddress() + ":status="+ status + " ,newState=" + newState);
					System.out.println(status + "");
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						// A link that completes while a manual disconnect is pending is taken off
						// the reconnect queue and closed.
						if(share.getBoolean(gatt.getDevice().getAddress()+"disconnecting",false)){
							Log.e("onConnectionStateChange", "redisconnect"+gatt.getDevice().getAddress());
							mac_map.remove(gatt.getDevice().getAddress());
							close(gatt);
						}

						Log.e("STATE_CONNECTED", "STATE_CONNECTED"+gatt.getDevice().getAddress());
						System.out.println("连接设备");

						// 发现服务超时时重置蓝牙
						if(maprunable.get(gatt.getDevice().getAddress())!=null){
							// Any earlier watchdog for this address is cancelled first, so at most
							// one stays pending per device.
							Log.e("STATE_CONNECTED", "重新触发发现服务"+gatt.getDevice().getAddress());
							mHandler.removeCallbacks(maprunable.get(gatt.getDevice().getAddress()));
							maprunable.remove(gatt.getDevice().getAddress());

							// Runs 10 s after the connection. If the device is still "connecting"
							// (ConnectAndBrocast clears the flag once services are set up),
							// discovery is taken to have stalled: the adapter is disabled, every
							// device is marked disconnected with its flags cleared as in onCreate,
							// and the adapter is enabled again.
							Runnable r = new Runnable() {
								@Override
								public void run() {
									Log.e("STATE_CONNECTED","重新触发发现服务 connecting"+share.getBoolean(gatt.getDevice().getAddress()+"connecting",false));
									if(share.getBoolean(gatt.getDevice().getAddress()+"connecting",false)){
										Log.e("STATE_CONNECTED","discarservice fail22"+gatt.getDevice().getAddress());

										if (mBluetoothAdapter == null) 
										{
											Log.e("STATE_CONNECTED","重新获取蓝牙适配器");
											try {
												BluetoothManager mBluetoothManager = (BluetoothManager) context
														.getSystemService(Context.BLUETOOTH_SERVICE);
												mBluetoothAdapter = mBluetoothManager.getAdapter();
											}catch(NoClassDefFoundError e) {
												toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
											}
										}
										// Disabling the adapter drops every link, not just this
										// one, which is why every device_set row is reset before
										// it is enabled again.
										mBluetoothAdapter.disable();
										DatabaseHelper db = DatabaseHelper.getInstance(UartService.this);
										Map<String, String> map = new HashMap<String, String>();
										String[] selectionArgs = { "0" };
										Cursor cursor = db.select("device_set", null, " state = ? ", selectionArgs, null, null, null, null);
										while(cursor.moveToNext()){
											String cuur_mac = cursor.getString(cursor.getColumnIndex("mac"));
											map.put("state", "1");
											db.update("device_set", "mac", cuur_mac, map);

											share.edit().putBoolean(cuur_mac+"connect_state", false).commit();
										}
										cursor.close();

										cursor = db.select("device_set", null, null, null, null, null, null, null);
										while(cursor.moveToNext()){
											String cuur_mac = cursor.getString(cursor.getColumnIndex("mac"));
											share.edit().putBoolean(cuur_mac+"connecting", false).commit();
											share.edit().putBoolean(cuur_mac+"disconnecting", false).commit();
											share.edit().putBoolean(cuur_mac+"autodisconnecting", false).commit();

										}
										cursor.close();
										if (mBluetoothAdapter == null) 
										{
											Log.e("STATE_CONNECTED","重新获取蓝牙适配器");
											try {
												BluetoothManager mBluetoothManager = (BluetoothManager) context
														.getSystemService(Context.BLUETOOTH_SERVICE);
												mBluetoothAdapter = mBluetoothManager.getAdapter();
											}catch(NoClassDefFoundError e) {
												toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
											}
										}
										mBluetoothAdapter.enable();

									}
								}
							};

							maprunable.put(gatt.getDevice().getAddress(),r);

							mHandler.postDelayed(r, 10000);
						}else{
							Log.e("STATE_CONNECTED", "第一次重新触发发现服务"+gatt.getDevice().getAddress());
							// Same watchdog as above, used when no earlier one is pending for this
							// address.
							Runnable r = new Runnable() {
								@Override
								public void run() {
									Log.e("STATE_CONNECTED","重新触发发现服务 connecting"+share.getBoolean(gatt.getDevice().getAddress()+"connecting",false));
									if(share.getBoolean(gatt.getDevice().getAddress()+"connecting",false)){
										Log.e("STATE_CONNECTED","discarservice fail"+gatt.getDevice().getAddress());

										if (mBluetoothAdapter == null) 
										{
											Log.e("STATE_CONNECTED","重新获取蓝牙适配器");
											try {
												BluetoothManager mBluetoothManager = (BluetoothManager) context
														.getSystemService(Context.BLUETOOTH_SERVICE);
												mBluetoothAdapter = mBluetoothManager.getAdapter();
											}catch(NoClassDefFoundError e) {
												toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
											}
										}
										mBluetoothAdapter.disable();
										DatabaseHelper db = DatabaseHelper.getInstance(UartService.this);
										Map<String, String> map = new HashMap<String, String>();
										String[] selectionArgs = { "0" };
										Cursor cursor = db.select("device_set", null, " state = ? ", selectionArgs, null, null, null, null);
										while(cursor.moveToNext()){
											String cuur_mac = cursor.getString(cursor.getColumnIndex("mac"));
											map.put("state", "1");
											db.update("device_set", "mac", cuur_mac, map);

											share.edit().putBoolean(cuur_mac+"connect_state", false).commit();
										}
										cursor.close();

										cursor = db.select("device_set", null, null, null, null, null, null, null);
										while(cursor.moveToNext()){
											String cuur_mac = cursor.getString(cursor.getColumnIndex("mac"));
											share.edit().putBoolean(cuur_mac+"connecting", false).commit();
											share.edit().putBoolean(cuur_mac+"disconnecting", false).commit();
											share.edit().putBoolean(cuur_mac+"autodisconnecting", false).commit();

										}
										cursor.close();
										if (mBluetoothAdapter == null) 
										{
											Log.e("STATE_CONNECTED","重新获取蓝牙适配器");
											try {
												BluetoothManager mBluetoothManager = (BluetoothManager) context
														.getSystemService(Context.BLUETOOTH_SERVICE);
												mBluetoothAdapter = mBluetoothManager.getAdapter();
											}catch(NoClassDefFoundError e) {
												toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
											}
										}
										mBluetoothAdapter.enable();

									}
								}
							};

							maprunable.put(gatt.getDevice().getAddress(),r);

							mHandler.postDelayed(r, 10000);
						}
						// The watchdog is armed before discovery starts, so a discovery that never
						// calls back is still caught.
						gatt.discoverServices();

					} else if (newState == BluetoothProfile.STATE_CONNECTING)  {
						Log.e("STATE_CONNECTING", gatt.getDevice().getAddress());
					}else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// The branches below are tried in order. A device that was connected and
						// not manually disconnected or already auto-disconnected goes to the
						// reconnect queue. One neither connecting, auto-disconnected nor shut down
						// was disconnected by hand and is reported. One still connecting failed
						// its attempt, so its watchdog is cancelled and it is reported. One whose
						// tag reported shutdown is queued for reconnect.
						Log.e("STATE_CONNECTED", "STATE_DISCONNECTED"+gatt.getDevice().getAddress());
						String address = gatt.getDevice().getAddress();
						Log.e("STATE_CONNECTED", address+"手动断开成功发现了。。。服务"+",connecting"+share.getBoolean(address+"connecting", false)+"autodisconnecting"+share.getBoolean(address+"autodisconnecting", false));
						// While a connect attempt is in progress, the gatt is left open here and
						// released in the branch below. Otherwise it is released here.
						if(!share.getBoolean(address+"connecting", false))  {
							autodisconnectclose(gatt);
							gatt.close();
						}
						Log.e("STATE_CONNECTED", address+"手动断开成功");

						// Stores the address under "<address>mac".
						share.edit().putString(address+"mac", address).commit();

						// The reconnect queue is created on demand in case no other path has made
						// it yet.
						if(mac_map == null) mac_map = new HashMap<String, String>();
						Log.e("onConnectionStateChange", "disconnecting :"+share.getBoolean(address+"disconnecting",false) +","+address+","+share.getBoolean(address+"connect_state", false));

						//已连接且不是手动断开，加入自动重连队列
						if(!share.getBoolean(address+"disconnecting", false)&&share.getBoolean(address+"connect_state", false)&&!share.getBoolean(address+"autodisconnecting", false)){
							DisConnectAndPutReconnectMap(gatt, address);

						}
						else if(!share.getBoolean(address+"connecting", false)&&!share.getBoolean(address+"autodisconnecting", false)&&!share.getBoolean(address+"hasshutdown", false)){//手动断开连接
							Log.e("STATE_CONNECTED", address+"手动断开成功并刷新UI");
							//发广播刷新UI
							DisconnectAndBrocast(address);
							Log.e("onConnectionStateChange", "手动断开成功"+address);
						}
						else if(share.getBoolean(address+"connecting", false) && !share.getBoolean(address+"hasshutdown", false))//连接过程中断开，刷UI
						{
							// The attempt failed, so its 10 s watchdog must not power-cycle the
							// adapter later.
							if (maprunable.get(address) != null) {
								mHandler.removeCallbacks(maprunable.get(address));
							}
							gatt.close();
							DisconnectAndBrocast(address);
						}else if (share.getBoolean(address+"hasshutdown", false)) {//防丢器关机，掉入自动连接队列
							DisConnectAndPutReconnectMap(gatt, address);
							
						}
					}
				}

				// Releases the gatt, adds the address to mac_map and marks it autodisconnecting.
				// Pending message 7 is replaced with an immediate one, so the queue drains now
				// instead of at the next 30 s tick and only one chain of 7 messages stays pending.
				private void DisConnectAndPutReconnectMap(
						BluetoothGatt gatt, String address) {
					autodisconnectclose(gatt);
					gatt.close();
					mac_map.put( address,  address);
					Log.e("STATE_CONNECTED", "自动断开加入重连队列"+address);
					//单独加了个autodisconnecting标记，以判断是否自动断开
					share.edit().putBoolean(address+"autodisconnecting", true).commit();
					Log.e(TAG, "nova 自动断开加入重连队列" + address);
					mHandler.removeMessages(7);

					mHandler.sendEmptyMessage(7);
				}

				@Override
				public void onServicesDiscovered(final BluetoothGatt gatt, int status) {	// 发现服务
					// A status other than success does nothing here; the 10 s watchdog deals with
					// a device left "connecting".
					disconStatus = status;
					if (status == BluetoothGatt.GATT_SUCCESS) {
						Log.e("STATE_CONNECTED", gatt.getDevice().getAddress() + "发现了。。。服务");

						DatabaseHelper db = DatabaseHelper.getInstance(context);
						String[] selectionArgs = { gatt.getDevice().getAddress() };
						Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
						// A device whose device_set row is gone, for example deleted while
						// connecting, is dropped from the reconnect queue and closed instead of
						// being set up.
						if (cursor.getCount() == 0) {
							if (mac_map != null) {
								mac_map.remove(gatt.getDevice().getAddress());
							}
							close(gatt);
						} else {
							enableTXNotification(gatt);
						}
						cursor.close();

					}
				}

				@Override
				public void onCharacteristicRead(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic, int status) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						Log.e("onCharacteristicRead", gatt.getDevice().getAddress()+" ,"+characteristic.getValue());
						// Read results such as the battery read must not count as key presses, so
						// isuser is cleared before broadcastUpdate.
						isuser = false;
						broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt);
					}
				}

				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt,
						BluetoothGattCharacteristic characteristic) {
					Log.e("context", context.toString());
					Log.e("onCharacteristicChanged", characteristic.getValue().toString());
					// Notifications come from the tag, so they may be key presses.
					isuser = true;
					broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt);
				}
			};
		}catch(NoClassDefFoundError e) {
			toastUtil.getToast(context.getString(R.string.manage_device_cant_conn_blue));
		}
	}

	/**
	 * Hex-encodes the value, for example bytes {0x5A} become "5A" and {0x01} become "01". A
	 * battery value is stored as a percentage, "5A" means the tag is shutting down, and the rest
	 * goes through single/double click detection. The action argument is not read here.
	 */
	private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic, final BluetoothGatt gatt) {
		final byte[] data = characteristic.getValue();

		final StringBuilder stringBuilder = new StringBuilder(data.length);
		for(byte byteChar : data) {
			Log.e("防丢器关机", byteChar+"");
			stringBuilder.append(String.format("%02X", byteChar));
		}

		String hex = stringBuilder.toString();
		//电量
		if (BATTERY_LEVEL.equals(characteristic.getUuid())) {
			// The whole value is read as one hex number; the one-byte level 0x64, "64", becomes
			// 100.
			Log.e("电量",Integer.parseInt(hex,16)+"");
			Map<String, String> map = new HashMap<String, String>();
			map.put("mBatteryLevel", Integer.parseInt(hex,16)+"");
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			db.update("device_set", "mac", gatt.getDevice().getAddress(), map);
			sendBroadcast(new Intent("flyjiang.user.updatedevice_state").putExtra("mac", gatt.getDevice().getAddress()));
		}
		// Tag shutdown: cancels any find-alarm timer, drops the address from the reconnect queue,
		// raises the shutdown alert and sets hasshutdown. That flag sends the disconnect that
		// follows into the reconnect queue, and enableTXNotification clears it on reconnect. There
		// is no return: the value still passes through click counting, where only "01" triggers an
		// action.
		if ("5A".equals(hex)) {//防丢器关机
			if(ConnectActivity.Timerhandler!=null){
				ConnectActivity.Timerhandler.removeMessages(share.getInt(gatt.getDevice().getAddress()+"msgid",0));
			}
			if(ConnectActivity.handid!= null) {
				ConnectActivity.handid.remove(Integer.valueOf(share.getInt(gatt.getDevice().getAddress()+"msgid",0)));
			}
			share.edit().putInt(gatt.getDevice().getAddress()+"msgid", 0).commit();
			sendBroadcast(new Intent("update.find.device.button").putExtra("mac", gatt.getDevice().getAddress()));
			mac_map.remove(gatt.getDevice().getAddress());

			String address = gatt.getDevice().getAddress();
			Intent it = new Intent(getApplicationContext(),
					AlertDialogActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("mac", gatt.getDevice().getAddress());
			it.putExtra("from", "shutdown");
			String name = "";
			int id = 0;
			DatabaseHelper db = DatabaseHelper.getInstance(this);
			String[] selectionArgs = { address };
			Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
			while(cursor.moveToNext()){
				id = cursor.getInt(cursor.getColumnIndex("id"));
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
			cursor.close();
			it.putExtra("msg",  getResources().getString(R.string.txt_Equipment) + name+getResources().getString(R.string.already_close));

			it.putExtra("mac", address);
			it.putExtra("tones", 1+"");
			it.putExtra("name", name+"");

			if (!Constants.isApplicationBroughtToBackground(context)) {
				startActivity(it);
			} else {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
				wakeLock.acquire(60000);
				NotificationUtil.showNotification(context, it, id);
				PlaySoundInBackground(1);
			}

			share.edit().putBoolean(
					address + "hasshutdown", true).commit();
		
			DisconnectAndBrocast(address);
		}
		//按键单双击判断
		String addressMac = gatt.getDevice().getAddress();
		// Only notifications add to the press count. A read result for a device with no ClickState
		// returns at the null check below.
		ClickState clickState = clickCount.get(addressMac);
		Log.e("STATE_CONNECTED","按键进入");
		if(isuser) {
			if(clickState == null) {
				clickState = new ClickState(0, true, 0, 0);
				clickCount.put(addressMac, clickState);
			}
			count = clickState.getCount() + 1;
			clickState.setCount(count);
		}
		singleClick = true;
		if(clickState == null) {
			return;
		}
		// Example: presses at t=0 and t=400 ms. The first stamps firClick and schedules the
		// runnable below for t=1000. The second sees 400 < 1000, runs doubleClick and posts
		// MSG_CANCEL, which clears singleClick before the runnable runs, so no single click fires.
		// A single press leaves singleClick true and the runnable fires singleClick.
		if(clickState.getCount() == 1) {
			clickState.setFirClick(System.currentTimeMillis());
		}else if (clickState.getCount() == 2) {
			clickState.setSecClick(System.currentTimeMillis());
			if(clickState.getSecClick() - clickState.getFirClick() < 1000) {
				clickState.setSingleClick(false);
				Log.e("STATE_CONNECTED","按键双击");
				
				doubleClick(gatt,hex);
				

				// Sent as a message rather than set directly because singleClick was just set true
				// above; the message is handled after this event, ahead of the pending runnable.
				mHandler.sendEmptyMessage(MSG_CANCEL);
			}
			// A second press 1000 ms or more after the first also resets the count here, without
			// any action.
			clickState.setCount(0);
			clickState.setFirClick(0);
	        clickState.setSecClick(0);
		}
		// The runnable needs a final reference; it resets the count whether or not the single
		// click fired.
		final ClickState finalClickState = clickState;
		if(clickState.getCount() == 1) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.e("isEmpty", "singleC" + singleClick);
					if(singleClick){
						Log.e("STATE_CONNECTED","按键单击");
						
						singleClick(gatt,hex);

					}
					finalClickState.setCount(0);
					finalClickState.setFirClick(0);
			        finalClickState.setSecClick(0);
				}
			}, 1000);
		}
	}

	/**
	 * 单击
	 * @param gatt
	 * @param hex
	 */
	private void singleClick(BluetoothGatt gatt, String hex) {
		// Acts only on the key value "01" and on the stored page (default 8 matches neither
		// branch). CancelAlarmandClearQueue runs first and sets refruseLocation when it stopped a
		// find alarm, so a press that silences the alarm records no location. On page 2 the
		// address is only queued for the next location result, or photo.or.location is broadcast;
		// on page 1 it is queued and a fix is started.
		if ("01".equals(hex) && 2 == share.getInt("page", 8)) {
			CancelAlarmandClearQueue(gatt);
			if (!share.getBoolean("is_camera", false) && !share.getBoolean(gatt.getDevice().getAddress()+"refruseLocation", false)) {
				location_mac.add(gatt.getDevice().getAddress());
				isLocation = true;
				type = "1";
			}else{
				sendBroadcast(new Intent("photo.or.location"));
			}
		}else if("01".equals(hex) && 1 == share.getInt("page", 8)){
			CancelAlarmandClearQueue(gatt);

			Log.e("refruseLocation",share.getBoolean(gatt.getDevice().getAddress()+"refruseLocation", false)+"");
			if(!share.getBoolean(gatt.getDevice().getAddress()+"refruseLocation", false)){
				Log.e("stopSoundinactivity", "定位");
				location_mac.add(gatt.getDevice().getAddress());
				isLocation = true;
				type = "1";
				// 定位
				int maptype = share.getInt("maptype", R.string.baidumap);
				locationbyMap(maptype);
			}
		}
	}

	/**
	 * Baidu: restarting the client leads to MyLocationListenner and then
	 * OnGetGeoCoderResultListenerImpl, which writes the records. Google: a new thread reads
	 * GPSLocationUtil.location, reverse-geocodes it with the platform Geocoder and writes the
	 * records itself.
	 */
	private void locationbyMap(int maptype) {
		//判断使用谷歌或百度的定位
		if (maptype == R.string.baidumap) {
			//百度定位
			mLocClient.start();
		}else if(maptype == R.string.googlemap){
			// 启动一个线程去执行定位任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 创建个looper循环线程
					Looper.prepare();
					// 谷歌定位
					gUtil = new GPSLocationUtil(UartService.this);
					// Looper.prepare above gives this thread a message queue; Looper.loop at the
					// end then keeps it running that loop after the work is done.
					Location locationgm = GPSLocationUtil.location;
					//逆编码地址
					Geocoder geocoder = new Geocoder(UartService.this);
					List<Address> places = null;
					try {
						// Asks for up to five addresses; only the first line of the first one is
						// stored.
						places = geocoder.getFromLocation(locationgm.getLatitude(), locationgm.getLongitude(), 5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (places == null||places.size()==0) {
						// No address this time: the last request's one must not be recorded.
						placename = null;
						// 向主线程发个消息让主线程处理定位失败
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								toastUtil.getToast(getResources().getString(R.string.local_fail));
							}
						});
					}else{
						placename = places.get(0).getAddressLine(0);
					}
					// 获取到了位置信息则写入记录
					if (placename != null) {
						// 更新位置信息
						Intent intent = new Intent("flyjiang.toast.update");
						sendBroadcast(intent);
						isLocation = false;
						String name = "";
						DatabaseHelper db = DatabaseHelper.getInstance(context);
						// One detail_record row per queued address. The name comes from the last
						// matching device_set row; with no row it keeps the previous address's
						// name, or "" for the first. Both branches of the count check insert the
						// same row.
						for(int i = 0;i < location_mac.size();i++){
							String my_location_mac = location_mac.get(i);
							String[] selectionArgs2 = { my_location_mac };
							Cursor cursor1 = db.select("device_set", null, " mac = ? ", selectionArgs2, null, null, null, null);
							while(cursor1.moveToNext()){
								name = cursor1.getString(cursor1.getColumnIndex("name"));
							}
							cursor1.close();
							Map<String, String> map = new HashMap<String, String>();
							map.put("address", placename);
							map.put("name", name);
							map.put("time", DateUtil.getCurrentDatatime());
							map.put("location", locationgm.getLatitude()+" "+locationgm.getLongitude());
							map.put("image_url", "default_image.jpg");
							map.put("mac", my_location_mac);
							map.put("type", type);
							String[] selectionArgs = { my_location_mac };
							Cursor cursor = db.select("device_set", null, " mac = ?", selectionArgs, null, null, null, null);
							if (cursor.getCount() == 0) {
								db.insert("detail_record", map);
							}else{
								db.insert("detail_record", map);
							}
							cursor.close();
						}
						// 清空mac
						location_mac.clear();
						if ("1".equals(type)) {
							sendBroadcast(new Intent("locationrefresh"));
						}else{
							sendBroadcast(new Intent("locationrefresh"));
						}
					}
					Looper.loop();
				}
			}).start();
		}
	}

	public boolean isAppOnForeground() {
		// Looks for this app's process among the running ones with foreground importance; it
		// depends on activityManager and packageName having been set.
		boolean foreground = false;
		// Returns a list of application processes that are running on the
		// device

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			/*
			 * BACKGROUND=400 EMPTY=500 FOREGROUND=100 GONE=1000
			 * PERCEPTIBLE=130 SERVICE=300 ISIBLE=200
			 */
			if (appProcess.processName.equals(packageName)&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				foreground = true;
				break;
			}
		}
		return foreground;
	}

	/**
	 * 双击
	 * @param gatt
	 * @param hex
	 */
	private void doubleClick(BluetoothGatt gatt, String hex) {
		// Acts only on key value "01". In alarm mode (the default) it turns the music stream to
		// full volume, then returns if the device's row has anti_lost 1 or losting 1; without a
		// row anti_lost stays 1. Successive double clicks alternate through tones_flag: start the
		// phone alarm, then cancel it. In record mode they alternate between starting and stopping
		// a recording.
		AudioManager mAudioManager;
		DatabaseHelper db;
		if ("01".equals(hex) && R.string.radar_setting_alarm == share.getInt("double", R.string.radar_setting_alarm)) {

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, 0);

			int tones = 1;
			int anti_lost = 1;
			int losting = 0;

			db = DatabaseHelper.getInstance(context);
			String mac = gatt.getDevice().getAddress();
			String[] selectionArgs = { mac };
			Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
			while(cursor.moveToNext()){
				tones = cursor.getInt(cursor.getColumnIndex("tones"));
				anti_lost = cursor.getInt(cursor.getColumnIndex("anti_lost"));
				losting = cursor.getInt(cursor.getColumnIndex("losting"));
			}
			cursor.close();
			// Defaults are tones 1, anti_lost 1 and losting 0, so a device missing from device_set
			// never alarms.
			if (anti_lost == 1 || losting == 1) {
				return;
			}
			Log.e("stopSound", "tones_flag"+share.getBoolean(gatt.getDevice().getAddress()+"tones_flag", true));
			CancelAlarmandClearQueue(gatt);

			// CancelAlarmandClearQueue just set refruseLocation when it stopped a find alarm, so
			// that double click cancels instead of starting the phone alarm.
			if(share.getBoolean(gatt.getDevice().getAddress()+"tones_flag", true) && !share.getBoolean(gatt.getDevice().getAddress()+"refruseLocation", false)){
				//停止当前蓝牙声音
				share.edit().putBoolean(gatt.getDevice().getAddress()+"tones_flag", false).commit();
				ring.stopSound(share.getInt(gatt.getDevice().getAddress()+"current_alarm_ring_id", 0));
				
				if(share.getBoolean(mac + "alarm_on_or_off", true)) 
					sendBroadcast(new Intent("com.cn.alarm.click"));
				clickAlarm(gatt, tones);
			}else{
				cancelAlarm(gatt);
			}
		}
		else if ("01".equals(hex) && R.string.radar_setting_record == share.getInt("double", 8)) {
			Log.e("isEmpty", "record");
			if(isRecord) {
				recordUtil.startVoice();
				mHandler.sendEmptyMessage(MSG_RECORD_START);
				sendBroadcast(new Intent("soundrefrash"));
				sendBroadcast(new Intent("soundStop"));//结束上一个音频播放
				isRecord = false;
			}else{
				recordUtil.stopVoice();
				mHandler.sendEmptyMessage(MSG_RECORD_STOP);
				sendBroadcast(new Intent("soundrefrash"));
				
				isRecord = true;
			}
			CancelAlarmandClearQueue(gatt);
		}
	}

	/**
	 * 按键点击响应报警
	 * @param gatt
	 * @param tones
	 */
	private void clickAlarm(BluetoothGatt gatt, int tones) {
		// Builds the alarm activity intent with the device's name and tone. The row id is the
		// notification id, and the last matching row wins. The screen is woken in both cases,
		// unlike the other alerts, which wake it only in the background.
		Intent it = new Intent(getApplicationContext(),
				AlertDialogActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("from", "alarm");
		it.putExtra("mac", gatt.getDevice().getAddress());
		String address = gatt.getDevice().getAddress();
		String name = "";
		int id = 0;
		DatabaseHelper db = new DatabaseHelper(UartService.this, null, null, 1);
		String[] selectionArgs = { address };
		Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
		while(cursor.moveToNext()){
			id = cursor.getInt(cursor.getColumnIndex("id"));
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();

		it.putExtra("msg", getResources().getString(R.string.txt_Click) + name+getResources().getString(R.string.txt_Bluetooth_control));

		it.putExtra("mac", address);
		it.putExtra("tones", tones+"");
		it.putExtra("name", name+"");

		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
		wakeLock.acquire(60000);

		if (!Constants.isApplicationBroughtToBackground(context)) {

			startActivity(it);
		} else {
			backgroundAlert.put(address, it);
			NotificationUtil.showNotification(context, it, id);
			PlaySoundInBackground(tones);//后台播放声音
		}
	}

	/**
	 * 播放警报声音
	 * @param tones
	 */
	private void PlaySoundInBackground(int tones) {
		// ALLRINGID is one app-wide sound id: a sound is started only when none is stored, and its
		// id is stored. Example: two background alerts in a row, where the first plays and stores
		// its id and the second plays nothing. cancelAlarm's background branch stops the sound and
		// resets the id to 0.
		share.edit().putBoolean("playonBackground", true).commit();
		int nring_id = 0;
		int sound = share.getInt("ALLRINGID", 0);
		//过滤同一个声音
		if(sound == 0){
			nring_id = ring.playSound(tones, -1, this);
		}
		if (share.getInt("ALLRINGID", 0)==0) {
			share.edit().putInt("ALLRINGID", nring_id).commit();

		}
	}

	/**
	 * 取消铃声提醒
	 * @param gatt
	 */
	private void cancelAlarm(BluetoothGatt gatt) {
		// Re-arms the next double click to alarm. The device's ring is stopped here only when the
		// alert activity's list holds exactly one address.
		share.edit().putBoolean(gatt.getDevice().getAddress()+"tones_flag", true).commit();
		
		if(AlertDialogActivity.maclist != null && AlertDialogActivity.maclist.size()==1)
			ring.stopSound(share.getInt(gatt.getDevice().getAddress()+"current_alarm_ring_id", 0));
		
		share.edit().putString(gatt.getDevice().getAddress()+"current_alarm_mac", "").commit();
		 
		//记录双击
		share.edit().putString("currented_alarm_mac", gatt.getDevice().getAddress()).commit();
		// In the background there is no alert activity to reach, so the notification, sound and
		// alert flags are reset here; setting is_alarm true re-arms distance and lost alerts. In
		// the foreground the activity is told through com.cn.cancle.alarm.
		if (Constants.isApplicationBroughtToBackground(context)) {
			int id = 0;
			DatabaseHelper db = DatabaseHelper.getInstance(this);
			String[] selectionArgs = { gatt.getDevice().getAddress() };
			Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
			while(cursor.moveToNext()){
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();

			NotificationUtil.cancleNotification(context, id);
			share.edit().putBoolean(gatt.getDevice().getAddress()+"tones_flag", true).commit();
			share.edit().putBoolean(
					gatt.getDevice().getAddress()
					+ "is_alarm", true).commit();
			share.edit().putBoolean(
					gatt.getDevice().getAddress()
					+ "out_distance", false).commit();
			if (share.getInt("ALLRINGID", 0)!=0) {
				ring.stopSound(share.getInt("ALLRINGID", 0));
				share.edit().putInt("ALLRINGID", 0).commit();
			}
			share.edit().putBoolean("playonBackground", false).commit();
		} else {
			sendBroadcast(new Intent("com.cn.cancle.alarm").putExtra("mac", gatt.getDevice().getAddress()));
		}
	}


	/**
	 * 下发给蓝牙设备时交互包，文字转字节
	 * @param message
	 * @param mBluetoothGatt
	 */
	public void writeRXCharacteristic(String message, final BluetoothGatt mBluetoothGatt) {
		// The string is written as its bytes in the platform default charset. A missing service or
		// characteristic closes the link, unlike the byte version. The write itself is issued 200
		// ms later from the main handler.
		Log.i("下发的内容：",message);

		String info = "";
		byte[] data = message.getBytes();
		for (byte b : data) {
			Log.i(TAG,b +"");
			info += b;
		}
		Log.i(TAG,info);

		if (mBluetoothGatt == null) {
			showMessage("Rx mBluetoothGatt not found!");
			return;
		}

		BluetoothGattService RxService = mBluetoothGatt.getService(RX_ALART_UUID);
		if (RxService == null) {
			showMessage("Rx service not found!");
			close(mBluetoothGatt);
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
		if (RxChar == null) {
			showMessage("Rx charateristic not found!");
			close(mBluetoothGatt);
			return;
		}
		RxChar.setValue(data);

		// The value is set now but written 200 ms later on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean status = mBluetoothGatt.writeCharacteristic(RxChar);		//发送消息

				Log.d(TAG, "mBluetoothGatt=" + mBluetoothGatt);
				Log.d(TAG, "write TXchar - status=" + status);
			}}, 200);
	}

	/**
	 * 下发给蓝牙设备时交互包，字节数组
	 * @param data
	 * @param mBluetoothGatt
	 */
	public void writeRXCharacteristic(byte[] data,final BluetoothGatt mBluetoothGatt) {
		// Used by the find-alarm broadcasts with {2} to start the tag's alarm and {0} to stop it;
		// a null gatt, meaning the device is not in hashMapBluetoothGatt, only logs.
		StringBuilder stringBuilder = new StringBuilder(data.length);
		for(byte byteChar : data) {
			Log.i(TAG, byteChar + "");
			stringBuilder.append(String.format("%02X", byteChar));
		}
		System.out.println("下发："+stringBuilder.toString());

		if (mBluetoothGatt == null) {
			showMessage("Rx mBluetoothGatt not found!");
			return;
		}

		final String address = mBluetoothGatt.getDevice().getAddress();

		BluetoothGattService RxService = mBluetoothGatt.getService(RX_ALART_UUID);
		if (RxService == null) {
			showMessage("Rx service not found!");
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
		if (RxChar == null) {
			showMessage("Rx charateristic not found!");
			return;
		}
		RxChar.setValue(data);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean status = mBluetoothGatt.writeCharacteristic(RxChar);		//发送消息

				Log.d(TAG, address+"write TXchar - status=" + status);
			}}, 200);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returned from onBind so a client in the same process can call this service's public methods.
	 */
	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Returns true once a connection is requested; the outcome arrives through mGattCallback. A
	 * gatt already in hashMapBluetoothGatt is reconnected with connect(). Otherwise connectGatt is
	 * called without auto-connect, and its gatt is not stored: the callbacks pass it along until
	 * enableTXNotification registers it.
	 */
	public boolean connect(String mac) {
		System.out.println("连接"+mac);
		Log.e(TAG, "nova connect连接方法内");
		if (mBluetoothAdapter == null) { //重新获取蓝牙适配器
			Log.e(TAG, "nova 重新获取蓝牙适配器");
			try {
				final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = mBluetoothManager.getAdapter();
			}catch(NoClassDefFoundError e) {
				toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
			}
		}
		if (mac == null) {
			return false;
		}
		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
		if (device == null || mac == null) {
			Log.e(TAG, "nova BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// 已经连接时再输入连接地址
		if (hashMapBluetoothGatt.get(mac) != null && hashMapBluetoothGatt.get(mac).connect()) {
			Log.e("STATE_CONNECTED", "连接已存在"+mac);
			share.edit().putBoolean(mac+"tones_flag", true).commit();
			Log.e("STATE_CONNECTED", "connectGattreturn true");
			Log.e(TAG, "nova 连接已存在" + mac);
			return true;
		}
		Log.e("STATE_CONNECTED", "connectGatt"+mac);
		device.connectGatt(this, false, mGattCallback);
		// Created here because onConnectionStateChange reads this map as soon as the first
		// connection comes up.
		if(maprunable == null) maprunable = new HashMap<>();

		return true;
	}

	/**
	 * Removes the gatt from the active map, clears its cached services and disconnects. The gatt
	 * is released later by the STATE_DISCONNECTED callback, not here. A second disconnect runs
	 * after 10 s if the device is still marked "disconnecting".
	 */
	public void close(final BluetoothGatt mBluetoothGatt) {
		if (mBluetoothGatt == null) {
			return;
		}
		try {
			final String macaddress = mBluetoothGatt.getDevice().getAddress();

			hashMapBluetoothGatt.remove(mBluetoothGatt.getDevice().getAddress());
			refreshDeviceCache(mBluetoothGatt);
			mBluetoothGatt.disconnect();
			Log.e("STATE_CONNECTED",macaddress+"closeGatt成功");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//仍处于断开中则再次断开
					if (share.getBoolean(macaddress+"disconnecting", false)) {
						if (mBluetoothGatt != null) {
							mBluetoothGatt.disconnect();
						}
						System.gc();
					}
				}
			}, 10000);
		} catch (Exception e) {
			System.out.println("close");
		}
		System.gc();
	}
	/**
	 * Used before releasing a gatt on automatic disconnects. Besides removing it and clearing its
	 * cache, it cancels discovery and drops the adapter reference, so connect and AsynConnect
	 * fetch the adapter again from BluetoothManager.
	 */
	public void autodisconnectclose(BluetoothGatt mBluetoothGatt) {
		if (mBluetoothGatt == null) {
			return;
		}
		try {
			hashMapBluetoothGatt.remove(mBluetoothGatt.getDevice().getAddress());
			refreshDeviceCache(mBluetoothGatt);
			Log.e(TAG, "nova autodisconnectclose");
			if (mBluetoothAdapter != null) {
				Log.e("STATE_CONNECTED","cancelDiscovery");
				mBluetoothAdapter.cancelDiscovery();
				mBluetoothAdapter = null;
				Log.e(TAG, "nova bulethAdapter置空");
			}
		} catch (Exception e) {
			System.out.println("close");
		}
		System.gc();
	}

	/**
	 * Only removes the gatt from the active map and clears its cache; it neither disconnects nor
	 * closes.
	 */
	public void findservicedisconnectclose(BluetoothGatt mBluetoothGatt) {
		if (mBluetoothGatt == null) {
			return;
		}
		try {
			hashMapBluetoothGatt.remove(mBluetoothGatt.getDevice().getAddress());
			refreshDeviceCache(mBluetoothGatt);
		} catch (Exception e) {
			System.out.println("close");
		}
		System.gc();
	}

	/**
	 * Sets up a newly discovered device. The key service and characteristic are required: without
	 * them it returns early, the device is not registered and the 10 s watchdog remains armed.
	 * Battery and config services are optional. Notification enables and the battery read are
	 * spread over 50 to 200 ms so the requests are issued one at a time. The device is then
	 * registered, its lost and shutdown state cleared, the UI told it connected, and RSSI polling
	 * restarted.
	 */
	public void enableTXNotification(final BluetoothGatt gatt) {
		Log.e("STATE_CONNECTED", gatt.getDevice().getAddress()+"进入服务");
		if (gatt == null) {
			showMessage("mBluetoothGatt null"+ gatt);
			return;
		} else {
			BluetoothGattService KEYService = gatt.getService(RX_KEY_UUID);
			if (KEYService == null) {
				showMessage("KEYService not found!");
				return;
			}
			if(KEYService!=null){
				KEYChar = KEYService.getCharacteristic(RX_KEY_PRESS_UUID);
				if (KEYChar == null) {
					showMessage("KEYChar not found!");
					return;
				}
			}

			BluetoothGattService BATTERYService = gatt.getService(BATTERY_SERVICE);
			if (BATTERYService == null) {
				showMessage("BATTERYService not found!");
			}
			if(BATTERYService!=null){
				BATTERYChar = BATTERYService.getCharacteristic(BATTERY_LEVEL);
				if (BATTERYChar == null) {
					showMessage("BATTERYChar not found!");
				}
			}

			BluetoothGattService User_ConfigService = gatt.getService(User_Config);
			if (User_ConfigService == null) {
				showMessage("User_ConfigService not found!");
			}
			if(User_ConfigService!=null) {
				DisconnectChar = User_ConfigService.getCharacteristic(Disconnect_Reason);
				if (DisconnectChar == null) {
					showMessage("DisconnectChar not found!");
				}
			}


			// This tag's own characteristics, kept for the runnables below: the fields are shared by
			// every tag, so another tag's setup may change them before the runnables run, and a tag
			// without a service must not use the one an earlier tag left there.
			final BluetoothGattCharacteristic keyChar = KEYChar;
			final BluetoothGattCharacteristic batteryChar = BATTERYService != null ? BATTERYChar : null;
			final BluetoothGattCharacteristic disconnectChar = User_ConfigService != null ? DisconnectChar : null;
			Log.e("进来使能通知", "进来使能通知");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(keyChar!=null){
						gatt.setCharacteristicNotification(keyChar, true);
						List<BluetoothGattDescriptor> descriptors = keyChar.getDescriptors();
						for (BluetoothGattDescriptor dp:descriptors) {
							dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(dp);
						}
					}
				}
			},50);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(batteryChar!=null){
						gatt.setCharacteristicNotification(batteryChar, true);
						List<BluetoothGattDescriptor> descriptors = batteryChar.getDescriptors();
						for (BluetoothGattDescriptor dp:descriptors) {
							dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(dp);
						}
					}
				}
			},60);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(disconnectChar!=null){
						gatt.setCharacteristicNotification(disconnectChar, true);
						List<BluetoothGattDescriptor> descriptors = disconnectChar.getDescriptors();
						for (BluetoothGattDescriptor dp:descriptors) {
							dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(dp);
						}
					}
				}
			},200);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(batteryChar!=null){
						gatt.readCharacteristic(batteryChar);
					}
				}
			},80);
			
			System.out.println("使能通知");

			share.edit().putBoolean(gatt.getDevice().getAddress()+"autodisconnecting", false).commit();

			Log.e("STATE_CONNECTED", gatt.getDevice().getAddress()+"服务连接成功");
			share.edit().putBoolean(gatt.getDevice().getAddress()+"tones_flag", true).commit();
			if(mac_map != null) {
				mac_map.remove(gatt.getDevice().getAddress());
			}
			hashMapBluetoothGatt.put(gatt.getDevice().getAddress(), gatt);
			total_rssi.put(gatt.getDevice().getAddress(), 0);
			//当前声音清除
			ring.stopSound(share.getInt(gatt.getDevice().getAddress()+"current_alarm_ring_id", 10000));

			share.edit().putLong(gatt.getDevice().getAddress()+"reconnect.time", 0).commit();
			//连接成功移除失去连接的消息
			mHandler.removeMessages(11);
			share.edit().putBoolean(gatt.getDevice().getAddress()+"HasShowLost", false).commit();

			share.edit().putBoolean(gatt.getDevice().getAddress()+"refuselostalarm", false).commit();
			share.edit().putBoolean(gatt.getDevice().getAddress() + "LostNow", false).commit();

			// Services are set up, so the discovery watchdog must not power-cycle the adapter.
			if (maprunable.get(gatt.getDevice().getAddress()) != null) {
				mHandler.removeCallbacks(maprunable.get(gatt.getDevice().getAddress()));
				maprunable.remove(gatt.getDevice().getAddress());
			}

			//刷界面
			ConnectAndBrocast(gatt.getDevice().getAddress());
			//掉线后重新连上，关闭失去连接告警窗口
			if (share.getBoolean(gatt.getDevice().getAddress()+"lost", false)) {
				share.edit().putBoolean(gatt.getDevice().getAddress()+"lost", false).commit();
				if(!Constants.isApplicationBroughtToBackground(context)) {
						sendBroadcast(new Intent("close.current.lostalertactivity").putExtra("mac", gatt.getDevice().getAddress()));
					}
			}

			if (share.getBoolean(gatt.getDevice().getAddress()+"hasshutdown", false)) {
				if (!Constants.isApplicationBroughtToBackground(context)) {
					//关闭
						Intent intent = new Intent("com.cn.cancle.alarm");
						intent.putExtra("mac", gatt.getDevice().getAddress());
						sendBroadcast(intent);
				}
			}

			share.edit().putBoolean(gatt.getDevice().getAddress()+"hasshutdown", false).commit();
			// Restarting the poll resets its chain, so only one chain of message 2 runs; the first
			// read comes 1 s later.
			mHandler.removeMessages(2);
			mHandler.sendEmptyMessageDelayed(2, 1000);
			Log.e(TAG, gatt.getDevice().getAddress() + "Finish serivce");
		}
	}

	private void showMessage(String msg) {
		Log.e(TAG, msg);
	}

	// UUID 短格式转换为普通格式
	private static final String uuidStringFromUuid16(int uuid16) {
		// MASK_UUID16 保证无符号扩展到INT
		String hex = Integer.toHexString(MASK_UUID16 & uuid16);
		// Example: 0x180F becomes "180f", padded with "0000" to
		// "0000180f-0000-1000-8000-00805F9B34FB". The mask keeps negative or larger ints to their
		// low 16 bits.
		return "00000000".substring(hex.length())+hex+"-0000-1000-8000-00805F9B34FB";
	}

	//16进制字符串转换为字符串
	public static String hexStr2Str(String hexStr){
		// Each pair of uppercase hex digits becomes one byte, and the bytes are decoded with the
		// platform default charset. Example: "3031" gives bytes 0x30 and 0x31. With odd length the
		// last digit is ignored.
		String str = "0123456789ABCDEF";
		char[] hexs = hexStr.toCharArray();
		byte[] bytes = new byte[hexStr.length() / 2];
		int n;
		for (int i = 0; i < bytes.length; i++) {
			n = str.indexOf(hexs[2 * i]) * 16;
			n += str.indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (n & 0xff);
		}
		return new String(bytes);
	}

	/**
	 * 将16进制的字符串转为2进制
	 *
	 * @param hexString
	 * @return
	 */
	public static String hexString2binaryString(String hexString) {
		// Each hex digit becomes four bits, left-padded with zeros. Example: "A5" gives "1010" +
		// "0101" = "10100101". Null or odd length returns null, and a non-hex digit makes parseInt
		// throw NumberFormatException.
		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		String bString = "", tmp;
		for (int i = 0; i < hexString.length(); i++) {
			tmp = "0000"
					+ Integer.toBinaryString(Integer.parseInt(
							hexString.substring(i, i + 1), 16));
			bString += tmp.substring(tmp.length() - 4);
		}
		return bString;
	}



	public void registerBoradcastReceiver() {
		// Every action the receiver below switches on is registered here, together with adapter
		// state and phone battery changes.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("connecting.device");
		myIntentFilter.addAction("disconnecting.device");
		myIntentFilter.addAction("flyjiang.user.service.stop");
		myIntentFilter.addAction("find.devicel.alarm.on");
		myIntentFilter.addAction("find.devicel.alarm");
		myIntentFilter.addAction("find.devicel.alarm.off");
		myIntentFilter.addAction("get_battery");
		myIntentFilter.addAction("android.intent.action.BATTERY_CHANGED");
		myIntentFilter.addAction("flyjiang.toast.update");
		myIntentFilter.addAction("edit_device_name");
		myIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		myIntentFilter.addAction("recordStop");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13, the receiver is not exported, so only this app's broadcasts and
			// system broadcasts reach it. Before that, the permission does the same.
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
		}
	}

	/**
	 * Scan filter for the reconnect scan: only tags advertising this service reach
	 * mLeScanCallback.
	 */
	UUID[] serviceUuids = { UartService.RX_ALART_UUID };// 扫描需要的服务
	private BluetoothGattCallback mGattCallback;
	private int disconStatus;

	/**
	 * Turns app broadcasts into Bluetooth actions on this service's gatts; several of them are
	 * sent by this class itself, such as the find-alarm on/off and flyjiang.toast.update.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			final String mac = intent.getStringExtra("mac");
			final byte[] name = intent.getByteArrayExtra("name");
			int state;
			switch (action) {
			case "android.bluetooth.adapter.action.STATE_CHANGED":

				// When the phone's Bluetooth turns off, an alert is raised using a fixed address
				// string; name and id come from the last matching device_set row, or stay "" and
				// 0.
				state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:{
					String address = "shouji";
					Intent it = new Intent(getApplicationContext(),
							AlertDialogActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("mac", address);
					it.putExtra("from", "btshutdown");
					String deviceName = "";
					int id = 0;
					DatabaseHelper db = DatabaseHelper.getInstance(UartService.this);
					Cursor cursor = db.select("device_set", null, " mac = ? ", new String[]{address}, null, null, null, null);
					while(cursor.moveToNext()){
						id = cursor.getInt(cursor.getColumnIndex("id"));
						deviceName = cursor.getString(cursor.getColumnIndex("name"));
					}
					cursor.close();
					it.putExtra("msg", getResources().getString(R.string.txt_Equipment) + deviceName+getResources().getString(R.string.Bluetooth_is_turned_off));
					it.putExtra("mac", address);
					it.putExtra("tones", 1+"");
					it.putExtra("name", deviceName+"");

					if (!Constants.isApplicationBroughtToBackground(context)) {
						startActivity(it);
					} else {
						wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
						wakeLock.acquire(60000);

						NotificationUtil.showNotification(context, it, id);
						PlaySoundInBackground(1);//后台播放声音
					}
					break;
				}
				default:
					break;
				}
				break;
			case "edit_device_name":
				// Writes the raw name bytes from the intent to the name characteristic of a
				// connected device; an unknown or empty address does nothing.
				if (!TextUtils.isEmpty(mac) && hashMapBluetoothGatt.get(mac)!= null) {
					BluetoothGattService User_ConfigService = hashMapBluetoothGatt.get(mac).getService(User_Config);
					if (User_ConfigService == null) {
						showMessage("User_ConfigService not found!");
					}else{
						BluetoothGattCharacteristic Ble_Name_char = User_ConfigService.getCharacteristic(Ble_Name_Change);
						if (Ble_Name_char == null) {
							showMessage("DisconnectChar not found!");
						}else {
							Ble_Name_char.setValue(name);
							hashMapBluetoothGatt.get(mac).writeCharacteristic(Ble_Name_char);
							Log.e("writeCharacteristic","改名字成功");
						}
					}
				}
				break;
			case Intent.ACTION_BATTERY_CHANGED:
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
				// Turns the level into a percentage, for example level 45 on scale 50 gives 90; a
				// missing extra leaves -1 and skips the step.
				if(level >= 0 && scale > 0) {
					int levelNow = (level * 100) / scale;

				}
				break;
			// Passed to handler message 8 so the connects run on the main thread.
			case "connecting.device":// 连接
				ArrayList<String> connlists = (ArrayList<String>)intent.getSerializableExtra("connlists");
				Bundle b = new Bundle();
				b.putSerializable("data", connlists);
				Message msg = new Message();
				msg.setData(b);
				msg.what = 8;
				mHandler.sendMessage(msg);
				
				break;
			case "disconnecting.device":// 防丢器断开连接
				// mac_map stores address to address, so removing by the value removes this
				// address's entry. close does nothing when the device has no gatt in
				// hashMapBluetoothGatt.
				if(mac_map!=null) {
				if(mac_map.get(mac)!=null) {
					mac_map.remove(mac_map.get(mac));
				}
				}
				
				close(hashMapBluetoothGatt.get(mac));

				break;
			case "flyjiang.user.service.stop":
				// Stopping the service runs onDestroy, which closes every gatt.
				stopSelf();
				break;
			case "find.devicel.alarm.on":// 查找防丢器开启
				// Byte 2 starts the tag's alarm and byte 0 stops it, through the 200 ms delayed
				// write.
				writeRXCharacteristic(new byte[]{2}, hashMapBluetoothGatt.get(mac));
				break;
			case "find.devicel.alarm.off":// 查找防丢器关闭
				writeRXCharacteristic(new byte[]{0}, hashMapBluetoothGatt.get(mac));
				break;
			case "get_battery":// 获取电量
				break;
			case "flyjiang.toast.update":
				toastUtil.getToast(context.getString(R.string.location_success));
				break;
			case "recordStop":
				// Stops a recording started by a double click; ignored when none is running.
				if(!isRecord) {
					recordUtil.stopVoice();
					mHandler.sendEmptyMessage(MSG_RECORD_STOP);
					sendBroadcast(new Intent("soundrefrash"));
					isRecord = true;
				}
				break;
			}
		}
	};

	/**
	 * 刷新服务（使用反射）
	 *
	 * @return
	 */
	private void refreshDeviceCache(BluetoothGatt gatt) {
		// Calls the non-public refresh method of BluetoothGatt through reflection to clear the
		// cached services; any failure, such as the method being absent, is ignored.
		try {
			Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				boolean refreshed = ((Boolean) refresh.invoke(gatt)).booleanValue();
				System.out.println("回收蓝牙"+refreshed);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 异步任务优化蓝牙链接队列
	 */
	private class AsynConnect {
		/**
		 * One worker thread, started by the constructor, takes addresses from taskQueue.
		 * loadAsynConnect adds them and wakes it; the thread blocks when the queue is empty.
		 */
		private boolean isRunning = false;
		private List<Task> taskQueue;

		class Task {
			String mac;
		}

		public AsynConnect() {
			taskQueue = Collections.synchronizedList(new ArrayList<Task>());
			isRunning = true;
			new Thread(runnable).start();
		}

		/**
		 * Removes the address from mac_map and queues it only if it is not queued already, so a
		 * burst of 7 messages cannot stack duplicates.
		 */
		public void loadAsynConnect(String mac) {
			Task task = new Task();
			task.mac = mac;
			mac_map.remove(task.mac);
			boolean iscontains = false;
			for (int i = 0;i<taskQueue.size();i++) {
				if (taskQueue.get(i).mac.equals(mac)) {
					iscontains = true;
				}
			}

			if(!iscontains) {
				Log.e(TAG, "nova loadAsynConnect 唤醒任务下载队列");
				taskQueue.add(task);
				// In run, synchronized (this) refers to this same runnable object, so the notify
				// reaches the worker's wait.
				synchronized (runnable) {
					runnable.notify();
				}
			}
		}
		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// For each task, 500 ms apart: skip it if a connect is already in progress, stop
				// the last scan, connect if that scan saw the address, and within five minutes of
				// the first attempt start a new 6 s scan. Example: a drop at t=0 is tried about
				// every 7 s, since the 6 s check re-queues it and sends message 7 at once. After
				// 300000 ms it is no longer re-queued.
				while (isRunning) {
					while (taskQueue.size() > 0) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						final Task task = taskQueue.remove(0);// 移出任务
						if (!share.getBoolean(task.mac+"connecting", false)) {
							Log.e("STATE_CONNECTED","失去连接重连");
							if (mBluetoothAdapter == null) 
							{
								Log.e("STATE_CONNECTED","重新获取蓝牙适配器");
								try {
									BluetoothManager mBluetoothManager = (BluetoothManager) context
											.getSystemService(Context.BLUETOOTH_SERVICE);
									mBluetoothAdapter = mBluetoothManager.getAdapter();
								}catch(NoClassDefFoundError e) {
									toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
								}
							}

							if(isStart){
								try {
									BluetoothManager mBluetoothManager = (BluetoothManager) context
											.getSystemService(Context.BLUETOOTH_SERVICE);
									mBluetoothAdapter = mBluetoothManager.getAdapter();
								}catch(NoClassDefFoundError e) {
									toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
								}
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								isStart = false;
							}

							// Only an address the previous scan saw is connected, so no attempt is
							// made while the tag is out of range.
							if(hashMap.get(task.mac)!=null) connect(task.mac);

							// The time of the first attempt is kept until enableTXNotification or
							// the five-minute branch resets it to 0, so it measures the whole
							// outage.
							if (share.getLong(task.mac+"reconnect.time", 0) == 0) {
								share.edit().putLong(task.mac+"reconnect.time",  System.currentTimeMillis()).commit();
							}
							Log.e("STATE_CONNECTED",
									"CONNECTION_STATE" + share.getBoolean(task.mac+"connect_state", false)
									+" ,autodisconnecting" + share.getBoolean(task.mac+"autodisconnecting", false)
									+ ",RECONNECT_TIME" + share.getLong(task.mac+"reconnect.time", 0));

							Log.e("STATE_CONNECTED", "当前时间差" + (System.currentTimeMillis() - share.getLong(task.mac+"reconnect.time", 0)));
							if(System.currentTimeMillis() - share.getLong(task.mac+"reconnect.time", 0) < 300000){
								Log.e("STATE_CONNECTED", "不足5分钟掉入重连队列" + task.mac);

								// Cleared before the scan so the next pass connects only if the
								// tag advertises during these 6 s.
								hashMap.clear();
								if (mBluetoothAdapter == null) 
								{
									Log.e("STATE_CONNECTED","重新获取蓝牙适配器");
									try {
										BluetoothManager mBluetoothManager = (BluetoothManager) context
												.getSystemService(Context.BLUETOOTH_SERVICE);
										mBluetoothAdapter = mBluetoothManager.getAdapter();
									}catch(NoClassDefFoundError e) {
										toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
									}
								}
								mBluetoothAdapter.startLeScan(serviceUuids, mLeScanCallback);
								isStart = true;
								mHandler.postDelayed(new Runnable() {
									// A copy of the address for the runnable, which runs 6 s later
									// on the main thread.
									final String mac = task.mac;
									@Override
									public void run() {
										Log.e("STATE_CONNECTED","重连队列"+task.mac+"   CONNECTION_STATE"+share.getBoolean(task.mac+"connect_state", false)+"  autodisconnecting"+share.getBoolean(task.mac+"autodisconnecting", false));
										// Still autodisconnecting means no reconnect succeeded,
										// since enableTXNotification clears the flag, so the
										// address goes back to mac_map and message 7 hands it to
										// the worker again.
										if(share.getBoolean(task.mac+"autodisconnecting", false)){
											Log.e("vex", "第一次连接不上掉入重连队列"+mac);
											mac_map.put(mac, mac);
											Log.e("STATE_CONNECTED", "第一次连接不上掉入重连队列"+mac);
											//单独加了个autodisconnecting标记，以判断是否自动断开
											share.edit().putBoolean(mac+"autodisconnecting", true).commit();
											mHandler.removeMessages(7);
											mHandler.sendEmptyMessage(7);
										}else if(isStart){
											try {
												BluetoothManager mBluetoothManager = (BluetoothManager) context
														.getSystemService(Context.BLUETOOTH_SERVICE);
												mBluetoothAdapter = mBluetoothManager.getAdapter();
											}catch(NoClassDefFoundError e) {
												toastUtil.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
											}
											mBluetoothAdapter.stopLeScan(mLeScanCallback);
											isStart = false;
										}
									}
								}, 6000);
							}else{
								// After five minutes: a device whose lost alert activity was shown
								// is reported disconnected and its timers and shutdown flag are
								// reset, and it is not queued again.
								if(share.getBoolean(task.mac+"hasstart", false)) {
									DisconnectAndBrocast(task.mac);
									share.edit().putLong(task.mac+"reconnect.time", 0).commit();
									share.edit().putBoolean(task.mac+"hasstart", false).commit();
									share.edit().putBoolean(task.mac+"hasshutdown", false).commit();
								}
							}
							// Without a device_set row, losting stays 1 and no lost alert is
							// raised.
							int losting = 1;

							DatabaseHelper db = DatabaseHelper.getInstance(context);
							String[] selectionArgs = { task.mac };
							Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs, null, null, null, null);
							while(cursor.moveToNext()){
								losting = cursor.getInt(cursor.getColumnIndex("losting"));
							}
							cursor.close();
							Log.e(TAG, losting+" "+share.getBoolean(task.mac+"connect_state",false)+" "+share.getBoolean(task.mac+"autodisconnecting", false)+" "+hashMapBluetoothGatt.get(task.mac)+" "+share.getBoolean(task.mac+"refuselostalarm", false)+" "+share.getBoolean(task.mac+"HasShowLost", false));
							//判断设备失去连接显示告警窗口
							if(losting == 0 && share.getBoolean(task.mac+"connect_state", false) && share.getBoolean(task.mac+"autodisconnecting", false) && !share.getBoolean(task.mac+"refuselostalarm", false) && !share.getBoolean(task.mac+"HasShowLost", false)){
								// Set before the message so the alert is scheduled once per
								// outage; enableTXNotification clears both flags on reconnect, and
								// removeMessages(11) there cancels an alert still pending.
								share.edit().putBoolean(task.mac+"refuselostalarm", true).commit();
								share.edit().putBoolean(task.mac+"HasShowLost", true).commit();
								String mac = task.mac;
								Message msg = new Message();
								msg.what = 11;
								Bundle b = new Bundle();
								b.putString("mac", mac);
								b.putString("tones", 1+"");
								msg.setData(b);
								mHandler.sendMessageDelayed(msg, 10000);
							}
						}else{
							Log.e("STATE_CONNECTED","自动重连发现已经正在连接");
						}

						// The 500 ms pauses before and after each task space connect attempts
						// about a second apart.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized (this) {
						try {
							// Checked under the lock loadAsynConnect notifies with, so an address
							// queued after the loop above is not missed.
							if (taskQueue.isEmpty()) {
								wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	/**
	 * 处理百度地图定位返回结果监听的方法
	 */
	private class OnGetGeoCoderResultListenerImpl implements OnGetGeoCoderResultListener {
		/**
		 * Only reverse geocoding is requested, so forward results are ignored.
		 */
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Writes nothing unless a record was requested. A null result returns with isLocation
			// still true and the queue intact, so a later result can still write it.
			if (isLocation) {
				if (result == null || result.getLocation() == null) {
					return;
				}
				isLocation = false;
				String name = "";
				DatabaseHelper db = DatabaseHelper.getInstance(context);
				// Same record write as the Google path: one detail_record per queued address, the
				// name carrying over when no row matches, and both branches inserting the same
				// row.
				for(int i = 0;i < location_mac.size();i++){
					Log.e(TAG, "ReverseGeoCodeResult"+location_mac.get(i));

					String my_location_mac = location_mac.get(i);
					String[] selectionArgs2 = { my_location_mac };
					Cursor cursor = db.select("device_set", null, " mac = ? ", selectionArgs2, null, null, null, null);
					while(cursor.moveToNext()){
						name = cursor.getString(cursor.getColumnIndex("name"));
					}
					cursor.close();
					Map<String, String> map = new HashMap<String, String>();
					map.put("address", result.getAddress());
					map.put("name", name);
					map.put("time", DateUtil.getCurrentDatatime());
					map.put("location", result.getLocation().latitude+" "+result.getLocation().longitude);
					map.put("image_url", "default_image.jpg");
					map.put("mac", my_location_mac);
					map.put("type", type);
					Cursor cursor2 = db.select("device_set", null, " mac = ?", selectionArgs2, null, null, null, null);
					if (cursor2.getCount() == 0) {
						db.insert("detail_record", map);
					}else{
						db.insert("detail_record", map);
					}
					cursor2.close();
				}
				// 清空mac
				location_mac.clear();
				// Both branches refresh the location list; only a key-press record (type "1") also
				// shows the success toast.
				if ("1".equals(type)) {
					sendBroadcast(new Intent("locationrefresh"));
					toastUtil.getToast(getResources().getString(R.string.location_success));
				}else{
					sendBroadcast(new Intent("locationrefresh"));
				}
			}
		}
	}

	/*********************************************** 百度地图定位 *********************************************************/

	/**
	 * 定位SDK接受函数
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix returns without stopping the client, so it keeps reporting every second.
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
				// 初始化地理编码所需的GeoCoder对象
				geoCoder = GeoCoder.newInstance();
				// 设置百度地图监听方法实例
				geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListenerImpl());
			}
			onReceivePoi(location);
		}

		public void onReceivePoi(BDLocation poiLocation) {
			// Each fix is reverse-geocoded and the client stopped, so one start of mLocClient
			// yields one lookup.
			LatLng ptCenter = new LatLng(poiLocation.getLatitude(), poiLocation.getLongitude());
			// 将地理坐标转换成地址信息
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
			reverseGeoCodeOption.location(ptCenter);
			geoCoder.reverseGeoCode(reverseGeoCodeOption);
			// 停止定位请求
			mLocClient.stop();
		}
	}

	private void LostDisconnectAndBrocast(String mac) {
		// Same as DisconnectAndBrocast except that autodisconnecting is left set, so a lost device
		// stays in the reconnect cycle.
		Log.e("Constants","DisconnectAndBrocast:444"+mac+": ");

		//清除状态
		share.edit().putBoolean(mac + "connecting", false).commit();
		share.edit().putBoolean(mac+"disconnecting", false).commit();

		DatabaseHelper db = DatabaseHelper.getInstance(context);
		share.edit().putBoolean(mac+"connect_state", false).commit();
		//刷新连接状态
		Map<String, String> map = new HashMap<String, String>();
		map.put("state", "1");
		db.update("device_set", "mac", mac, map);
		//状态界面更新
		Intent intent = new Intent("flyjiang.user.disconnection");
		intent.putExtra("mac", mac);
		sendBroadcast(intent);
	}

	/**
	 * Ends every transition flag, including autodisconnecting, so the device drops out of the
	 * reconnect cycle. It is marked disconnected (state "1") and the UI is told.
	 */
	private void DisconnectAndBrocast(String mac) {
		Log.e("STATE_CONNECTED","DisconnectAndBrocast:444"+mac+": ");

		//清除状态
		share.edit().putBoolean(mac + "connecting", false).commit();
		share.edit().putBoolean(mac+"disconnecting", false).commit();
		//自动重连状态清除
		share.edit().putBoolean(mac+"autodisconnecting", false).commit();

		DatabaseHelper db = DatabaseHelper.getInstance(context);
		share.edit().putBoolean(mac+"connect_state", false).commit();
		//刷新连接状态
		Map<String, String> map = new HashMap<String, String>();
		map.put("state", "1");
		db.update("device_set", "mac", mac, map);
		//状态界面更新
		Intent intent = new Intent("flyjiang.user.disconnection");
		intent.putExtra("mac", mac);
		sendBroadcast(intent);
	}
	/**
	 * Clears the transition flags, sets connect_state true and state and connected to "0" in
	 * device_set, then tells the UI. Clearing "connecting" is what the discovery watchdog checks.
	 */
	private void ConnectAndBrocast(String mac) {
		Intent intent;
		share.edit().putString(mac+"macs", mac).commit();
		//状态重置
		share.edit().putBoolean(mac+"connecting", false).commit();
		share.edit().putBoolean(mac + "disconnecting", false).commit();
		share.edit().putBoolean(mac + "autodisconnecting", false).commit();
		share.edit().putBoolean(mac+"connect_state", true).commit();
		//刷新连接状态
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("state", "0");
		map.put("connected", "0");
		db.update("device_set", "mac", mac, map);
		//状态界面更新
		intent = new Intent("flyjiang.user.connection");
		intent.putExtra("mac", mac);
		sendBroadcast(intent);
	}

	/**
	 * 取消查找报警并清除计时队列
	 * @param gatt
	 */
	private void CancelAlarmandClearQueue(BluetoothGatt gatt) {
		// A non-zero msgid means the connect screen has a find-alarm timer pending for this
		// device. It is removed, the tag's alarm is turned off through find.devicel.alarm.off,
		// which this service's receiver writes as byte 0, and refruseLocation is set so the press
		// that did this records no location. With no timer the flag is cleared.
		if (share.getInt(gatt.getDevice().getAddress()+"msgid", 0) != 0) {
			share.edit().putBoolean(gatt.getDevice().getAddress()+"refruseLocation", true).commit();
			if(ConnectActivity.Timerhandler!=null){
				ConnectActivity.Timerhandler.removeMessages(share.getInt(gatt.getDevice().getAddress()+"msgid",0));
			}
			sendBroadcast(new Intent("find.devicel.alarm.off").putExtra("mac", gatt.getDevice().getAddress()));
			if(ConnectActivity.handid!= null) {
				ConnectActivity.handid.remove(Integer.valueOf(share.getInt(gatt.getDevice().getAddress()+"msgid",0)));
			}
			share.edit().putInt(gatt.getDevice().getAddress()+"msgid", 0).commit();
			edit.putBoolean(gatt.getDevice().getAddress()+"alarm_on_or_off", false).commit();
			ConnectActivity.is_alarm = true;
			sendBroadcast(new Intent("update.find.device.button").putExtra("mac", gatt.getDevice().getAddress()));
		} else {
			share.edit().putBoolean(gatt.getDevice().getAddress()+"refruseLocation", false).commit();
		}
	}
}
