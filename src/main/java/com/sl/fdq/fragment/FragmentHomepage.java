/*
 * Home screen fragment that lists up to three saved Bluetooth LE devices from the local
 * "device_set" table, scans for nearby devices and matches the results against the stored rows.
 * onCreateView builds the view once, sets up preferences, views, the handler and the Bluetooth
 * helper, registers the broadcast receiver and, if the helper's flag allows it, starts a scan. The
 * scan callbacks collect devices found, then update the table and rebuild the shown list. Message
 * 0 on mHandler then redraws through setLinearLayout. The static lists_already_connect is the
 * single list shared by the adapter, Constants and every callback, and many preference keys are
 * built as a device mac plus a suffix.
 */
package com.sl.fdq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.activity.CameraActivity;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.adpater.DeviceAdapter;
import com.sl.fdq.base.Constants;
import com.sl.fdq.entity.DeviceEntity;
import com.sl.fdq.utils.BluetoothManagerUtil;
import com.sl.fdq.utils.RingUtil;
import com.sl.fdq.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the scan and camera buttons; the list rows and swipe-delete items
 * have their own listeners set in initUI.
 */
public class FragmentHomepage extends Fragment implements View.OnClickListener {

	View adView;
	TextView tvCity;
	TextView title;
	View view;
	ViewGroup group;
	private Button connect_or_dis_btn,btBack,btn_scan,btn_takepic,releaseCtrl;
	private BluetoothManagerUtil bluetoohManager;
	private SwipeMenuListView lvdevice;
	private DeviceAdapter already_adapter;
	private RelativeLayout lay_emt;
	/**
	 * Preferences file "flyjiang_microcontroller"; per-device keys are the mac followed by a
	 * suffix such as "connect_state", "connecting", "disconnecting", "autodisconnecting" or
	 * "msgid".
	 */
	private SharedPreferences share = null;
	private SharedPreferences.Editor edit;
	/**
	 * The devices on screen. The scan-finished callback caps it at three, and the same list object
	 * goes to the adapter and to Constants.setLists_connected. onCreate replaces it, so those
	 * views must be set up after onCreate.
	 */
	public  static ArrayList<DeviceEntity> lists_already_connect;
	/**
	 * Devices reported during the current scan, one entry per mac; it is emptied once the
	 * scan-finished callback has used it.
	 */
	private ArrayList<DeviceEntity> lists_scan;
	private static final int REQUEST_ENABLE_BT = 1;
	private ProgressDialog dialog;
	private ToastUtil toast;
	/**
	 * True while a scan is running, so the scan button cannot start a second one; the
	 * scan-finished callback resets it.
	 */
	private boolean isStart = false;
	private ImageView connect_device;
	private String  mac;
	private Context mContext;
	private RingUtil  ring;
	/**
	 * Copy of the scan results sorted by signal strength, used to match scanned macs against table
	 * rows.
	 */
	private ArrayList<DeviceEntity> scanList = new ArrayList<>();
	/**
	 * Snapshot of every "device_set" row, rebuilt by refreshdata and by the scan-finished
	 * callback.
	 */
	private ArrayList<DeviceEntity> allList = new ArrayList<>();
	/**
	 * Message 0 redraws the list through setLinearLayout; the receiver and the scan callback post
	 * to it, and it is also handed to the Bluetooth helper.
	 */
	private Handler mHandler;
	private int mBatteryLevel = 0;
	private int mBatteryScale = 100;
    /**
     * Each branch changes the table, the preferences or the shown list, and every action,
     * including those with no branch, ends by posting message 0 to redraw.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String brocastmac = intent.getStringExtra("mac");
			// refreshdata re-reads the table and swaps each shown entry for the fresh row with the
			// same mac.
			if ("flyjiang.user.updatedevice_state".equals(action)||"flyjiang.user.update_homepage".equals(action)) {
				refreshdata();
			}else if ("flyjiang.user.connection".equals(action)) {
				refreshdata();
				
			}else if ("flyjiang.user.disconnection".equals(action)) {
				// For the disconnected mac this removes its mac+"mac" preference and clears
				// "is_my_send". Each matching table row then gets the entity's current name,
				// image, battery and alarm distance written back before the list is refreshed.
				for (int i = 0; i < lists_already_connect.size(); i++) {
					if (lists_already_connect.get(i).getMac().equals(brocastmac)) {
						edit.remove(lists_already_connect.get(i).getMac()+"mac").commit();
						 edit.putBoolean("is_my_send", false).commit();
					     DatabaseHelper db = DatabaseHelper.getInstance(context);
						 Cursor cursor =   db.select("device_set", null, " mac = ? " , new String[]{lists_already_connect.get(i).getMac()}, null, null, null, null);
						 while (cursor.moveToNext()) {
							   Map<String, String> map = new HashMap<String, String>();
							   map.put("name", lists_already_connect.get(i).getName());
							   map.put("image_url", lists_already_connect.get(i).getImage_url());
							   map.put("mBatteryLevel", lists_already_connect.get(i).getmBatteryLevel()+"");
							   map.put("mBatteryScale", lists_already_connect.get(i).getmBatteryScale()+"");
							   map.put("alarm_distance", lists_already_connect.get(i).getAlarm_distance()+"");
							   db.update("device_set", "mac",lists_already_connect.get(i).getMac(), map);
								}
						 
						 cursor.close();
					}
				}
				Log.e("home", "zed lists_already_connect.clear5");
				refreshdata();
			}else if ("com.cn.alarm".equals(action)) {
						
			}else if ("com.cn.cancle.alarm".equals(action)) {
						// Only clears the is_anni flag on entries with the broadcast mac; the
						// table is not touched.
						for (int i = 0; i < lists_already_connect.size(); i++) {
							if (brocastmac.equals(lists_already_connect.get(i).getMac())) {
								lists_already_connect.get(i).setIs_anni(false);
							}
						}
			}else if ("delete.device".equals(action)) {
					// Walks back one index after each removal, so the element that moves into the
					// freed slot is also checked. For example, [A, A, B] with mac A removes both A
					// entries.
					edit.putBoolean("send_dis_connect", true).commit();  
					for (int i = 0; i < lists_already_connect.size(); i++) {
					if (brocastmac.equals(lists_already_connect.get(i).getMac())) {
					lists_already_connect.remove(i--);
			    }
				}	  
			} else if ("device.update".equals(action)) {
				// The mac comes from the "device_update_mac" preference, not from the intent. With
				// no matching row the defaults "A007", an empty image and distance 0 are used and
				// the battery field keeps its previous value; with several rows the last one wins.
				String device_mac = share.getString("device_update_mac", "");
				DatabaseHelper db = DatabaseHelper.getInstance(context);
				String image_url = "";
				String name = "A007";
				int alarm_distance = 0;
				Cursor cursor =   db.select("device_set", null, " mac = ? " , new String[]{device_mac}, null, null, null, null);
				while (cursor.moveToNext()) {
				  	   image_url = cursor.getString(cursor.getColumnIndex("image_url"));
				  	   name= cursor.getString(cursor.getColumnIndex("name"));
				  	   mBatteryLevel = Integer.valueOf(cursor.getString(cursor.getColumnIndex("mBatteryLevel")));
				  	   alarm_distance = Integer.valueOf(cursor.getString(cursor.getColumnIndex("alarm_distance")));
				}
				cursor.close();
				for (int i = 0; i < lists_already_connect.size(); i++) {
					if (device_mac.equals(lists_already_connect.get(i).getMac())) {
						DeviceEntity entity = lists_already_connect.get(i);
						entity.setImage_url(image_url);
						entity.setName(name);
						entity.setmBatteryLevel(mBatteryLevel);
						entity.setAlarm_distance(alarm_distance);
				}
			  }
			}	
			mHandler.sendEmptyMessage(0);
		}
	};
	private ArrayList<DeviceEntity> DBList;
	
	/**
	 * Allocates fresh lists each time the fragment is created, which also replaces the static list
	 * seen by other classes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new ToastUtil(getActivity());
		lists_already_connect = new ArrayList<>();
		lists_scan = new ArrayList<>();
		ring = RingUtil.getInstance(getActivity());
	}
	
	/**
	 * The view is cached, so setup, receiver registration and the first scan run only on the first
	 * call for this instance; later calls just return the same view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.layout_fragment_hp,null);
			mContext = getActivity();
			share = mContext.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
			edit = share.edit();
			initUI(view);
			// Must exist before initBlue, which passes it to the Bluetooth helper, and before any
			// broadcast can arrive.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						setLinearLayout();
						break;

					default:
						break;
					}
				}
			};
			initBlue();
			this.registerBoradcastReceiver();
			// Starting a scan here empties both lists and hands the empty list to Constants.
			// Posting message 0 then shows the empty layout until the scan-finished callback
			// refills the list.
			if (bluetoohManager.isFlag()) {
				isStart = true;
				if (dialog == null) {
					dialog = ProgressDialog.show(getActivity(), getResources()
							.getString(R.string.app_tip), getResources()
							.getString(R.string.In_scanning), false, false);
				}

				lists_already_connect.clear();
				Log.e("home", "zed lists_already_connect.clear6");
				lists_scan.clear();
				Constants.setLists_connected(lists_already_connect);
				mHandler.sendEmptyMessage(0);
				bluetoohManager.scanLeDevice(true);
			} else {
				toast.getToast(getActivity().getResources().getString(
						R.string.manage_device_cant_conn_blue));
			}
				  // Only read by setLinearLayout after connectDevice is set, which happens in the
				  // scan-finished callback.
				  DBList = new ArrayList<>();
		}
		return view;
	
	}
	
	/**
	 * Appends every table row to the shown list without clearing it, so a second call adds each
	 * device twice; mBatteryScale is not read here.
	 */
	private void setDefaultData() {

		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		Cursor cursor =   db.select("device_set");
		while (cursor.moveToNext()) {		
			Log.e("mac", cursor.getString(cursor.getColumnIndex("mac")));
			DeviceEntity entity=new DeviceEntity();
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			entity.setMac(cursor.getString(cursor.getColumnIndex("mac")));
			entity.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
			entity.setState(Integer.valueOf(cursor.getString(cursor.getColumnIndex("state"))));
			entity.setmBatteryLevel(Integer.valueOf(cursor.getString(cursor.getColumnIndex("mBatteryLevel"))));
			entity.setAlarm_distance(Integer.valueOf(cursor.getString(cursor.getColumnIndex("alarm_distance"))));
			lists_already_connect.add(entity);
		}
		cursor.close();
	}
	
	/**
	 * Senders must hold Constants.BROADCAST_PERMISSION. Actions without a branch in onReceive,
	 * such as "automatic.disconnect" and battery changes, only trigger a redraw.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("flyjiang.user.connection");
		myIntentFilter.addAction("flyjiang.user.disconnection");
		myIntentFilter.addAction("com.cn.alarm");
		myIntentFilter.addAction("com.cn.cancle.alarm");
		myIntentFilter.addAction("delete.device");
		myIntentFilter.addAction("device.update");
		myIntentFilter.addAction("automatic.disconnect");
		myIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		myIntentFilter.addAction("flyjiang.user.updatedevice_state");
		myIntentFilter.addAction("flyjiang.user.update_homepage");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Constants.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration done in onCreateView and empties the shared static list.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		lists_already_connect.clear();
		lists_scan.clear();
		super.onDestroy();
	}
	/**
	 * Keeps the shown order but takes fresh values from the table; entries whose row is gone are
	 * dropped. For example, shown [A, B] with table rows B and C becomes [B].
	 */
	private void refreshdata () {
		allList.clear();
		Log.e("home", "zed lists_already_connect.clear3");
		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		Cursor cursor = db.select("device_set");
		while (cursor.moveToNext()) {
			DeviceEntity entity = new DeviceEntity();
			entity.setImage_url(cursor.getString(cursor
					.getColumnIndex("image_url")));
			entity.setMac(cursor.getString(cursor
					.getColumnIndex("mac")));
			entity.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			entity.setIs_anni(false);
			entity.setState(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("state"))));
			entity.setmBatteryLevel(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("mBatteryLevel"))));
			entity.setmBatteryScale(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("mBatteryScale"))));
			entity.setAlarm_distance(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("alarm_distance"))));
			allList.add(entity);
		}

		ArrayList<DeviceEntity> curList = new ArrayList<DeviceEntity>();
		curList.addAll(lists_already_connect);
		lists_already_connect.clear();
		for (DeviceEntity device : curList) {
			for (DeviceEntity device2 : allList ) {
				if (device.getMac().equals(device2.getMac())) {
					lists_already_connect.add(device2);
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * Shows the empty layout when the list is empty, otherwise the list. On the first redraw after
	 * a scan it also broadcasts "connecting.device" for each shown device whose state is not 0.
	 */
	protected void setLinearLayout() {
		if (lists_already_connect != null) {
			Log.e("home", "zed:setLinearLayout lists_already_connect.size"
					+ lists_already_connect.size());
			if (lists_already_connect.size() > 0) {
				if (connectDevice) {
					connectDevice = false;
					DBList.clear();
					DBList.addAll(lists_already_connect);
				   if (DBList.size()>0) {
					   Log.e("home", "DBList.size"+DBList.size());
					   ArrayList<String> conectList = new ArrayList<>();
					   for (int i = 0; i < DBList.size(); i++) {
						   // The mac is added, broadcast as a copy and removed again, so each
						   // broadcast names exactly one device.
						   if (!(DBList.get(i).getState() == 0)) {
							   if (!conectList.contains(DBList.get(i).getMac())) {
								   conectList.add(DBList.get(i).getMac());
							   }
								Constants.setConlist(conectList);
								mContext.sendBroadcast(new Intent("connecting.device").putExtra("connlists",   new ArrayList<String>(conectList)));
								Log.e("home", "conectlist mac"+conectList.get(0));
								conectList.remove(DBList.get(i).getMac());
						  }
					   }
					   DBList.clear();
					}
				}
				lay_emt.setVisibility(View.GONE);
				lvdevice.setVisibility(View.VISIBLE);
				already_adapter.setDataChange(lists_already_connect);
			} else {
				lay_emt.setVisibility(View.VISIBLE);
				lvdevice.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Set by the scan-finished callback and cleared by setLinearLayout, so connect broadcasts go
	 * out once per completed scan.
	 */
	private boolean connectDevice = false;
	@SuppressLint("NewApi")
	private void initBlue() {
				bluetoohManager = new BluetoothManagerUtil(getActivity(),
						new BluetoothManagerUtil.BlueCallBack() {
							@Override
							public void blueCallBack(HashMap<String, String> hashMap) {
								// Expects "device_name", "device_address" and "device_RSSI" keys.
								// When the list is empty the first device is added before the
								// duplicate check, which then finds it, so each mac is stored
								// once; a null map is ignored.
								if (hashMap != null) {
									if (lists_scan.size() == 0) {
										DeviceEntity newentity = new DeviceEntity();
										newentity.setName(hashMap.get("device_name"));
										newentity.setMac(hashMap.get("device_address"));
										newentity.setRssi(hashMap.get("device_RSSI"));
										lists_scan.add(newentity);
										Log.e("home", "rssi:"+newentity.getRssi());
									}
						             Boolean hasmac = false;
						             for (int i = 0; i < lists_scan.size(); i++) {
										if (lists_scan.get(i).getMac().equals(hashMap.get("device_address"))) {
											hasmac = true;
										}
									}
						             if (hasmac == false) {
										  DeviceEntity newentity = new DeviceEntity();
										  newentity.setName(hashMap.get("device_name"));
										  newentity.setMac(hashMap.get("device_address"));
										  newentity.setRssi(hashMap.get("device_RSSI"));
										  lists_scan.add(newentity);
										  Log.e("home", "rssi:"+newentity.getRssi());
									}
								}

								Log.e("home", "zed 扫描回调");
								Log.e("home", "zed 扫描到的设备数量:" + lists_scan.size());

							}

							@Override
							public void blueCallBack() {
                                   isStart = false;
								    if (lists_scan.size() > 0) {
										scanList.clear();
										scanList.addAll(lists_scan);
										Log.e("home", "zed 创建扫描集合拷贝："+scanList.size());
										// Sorts by parsed RSSI, highest first, so -40 comes before
										// -70; a non-numeric RSSI string would throw here.
										Collections.sort(scanList,new Comparator<DeviceEntity>() {

											@Override
											public int compare(DeviceEntity lhs,
													DeviceEntity rhs) {
												Log.e("home", "lhsrssi:"+lhs.getRssi()+"rhsrssi:"+rhs.getRssi());
												  return Integer.parseInt(lhs.getRssi()) > Integer.parseInt(rhs.getRssi()) ? -1:(Integer.parseInt(lhs.getRssi()) == Integer.parseInt(rhs.getRssi()) ? 0:1);									}

										});
									}
								  
									DatabaseHelper db;
									Cursor cursor;
								    // Inserts a row with default flags (anti_lost 0, light_alarm
								    // 0, tones 1, losting 0) for each scanned mac not yet in the
								    // table; existing rows are left unchanged.
								    for (int i = 0; i < lists_scan.size(); i++) {
									   Map<String, String> map = new HashMap<String, String>();
									   map.put("name", lists_scan.get(i).getName());
									   map.put("mac", lists_scan.get(i).getMac());
									   map.put("anti_lost", 0+"");
									   map.put("light_alarm", 0+"");
									   map.put("tones", 1+"");
									   map.put("losting", 0+"");
									   db = DatabaseHelper.getInstance(getActivity());
									   cursor =   db.select("device_set", null, " mac = ? " , new String[]{lists_scan.get(i).getMac()}, null, null, null, null);
									   //防丢本地数据库是否有对应数据
									   if (cursor.getCount() == 0) {
									  	   db.insert("device_set", map);
									  	}
									   cursor.close();
									}
									
									db = DatabaseHelper.getInstance(getActivity());
									cursor = db.select("device_set");

									// Reconciles each row's state with the scan. State 0 rows not
									// seen and without mac+"connect_state" become state 2. State 1
									// rows with connected 1 that were not seen are deleted along
									// with their preference keys. Any other row that was seen
									// becomes state 1 with connect_state false, so a state 2 row
									// for a scanned mac becomes state 1.
									while (cursor.moveToNext()) {
										Boolean isin = false;
										if (Integer.valueOf(cursor.getString(cursor.getColumnIndex("state"))) == 0) {
											for (int i = 0; i < lists_scan.size(); i++) {
												if (cursor.getString(cursor.getColumnIndex("mac")).equals(lists_scan.get(i).getMac())) {
													isin = true;
												}
											}
											if (isin == false && share.getBoolean(cursor.getString(cursor.getColumnIndex("mac"))+"connect_state", false) == false) {
												 HashMap<String, String> map = new HashMap<String, String>();
												 map.put("state", 2+"");
												 db.update("device_set", "mac", cursor.getString(cursor.getColumnIndex("mac")), map);
												
											}
										}else if (Integer.valueOf(cursor.getString(cursor.getColumnIndex("state"))) == 1 && Integer.valueOf(cursor.getString(cursor.getColumnIndex("connected"))) == 1) {
											for (int i = 0; i < lists_scan.size(); i++) {
												if (cursor.getString(cursor.getColumnIndex("mac")).equals(lists_scan.get(i).getMac())) {
													isin = true;
												}
											}	
											if (isin == false) {
									   		   db.delete("device_set", "mac", cursor.getString(cursor.getColumnIndex("mac")));
									   		   share.edit().remove(cursor.getString(cursor.getColumnIndex("mac"))+"connect_state").commit();
									   		   share.edit().remove(cursor.getString(cursor.getColumnIndex("mac"))+"connecting").commit();
									   		   share.edit().remove(cursor.getString(cursor.getColumnIndex("mac"))+"disconnecting").commit();
									   		   share.edit().remove(cursor.getString(cursor.getColumnIndex("mac"))+"autodisconnecting").commit();
											}
										}
										else{
										for (int i = 0; i < lists_scan.size(); i++) {
											if (cursor.getString(cursor.getColumnIndex("mac")).equals(lists_scan.get(i).getMac())) {
												isin = true;
											}
										}	
									    if (isin == true) {
										     HashMap<String, String> map = new HashMap<String, String>();
											 map.put("state", 1+"");
											 db.update("device_set", "mac", cursor.getString(cursor.getColumnIndex("mac")), map);
											 share.edit().putBoolean(cursor.getString(cursor.getColumnIndex("mac"))+"connect_state", false).commit();
										}
									  }
									}
									cursor.close();
									// Re-reads the table so the selection below sees the states
									// just written.
									allList.clear();
									cursor = db.select("device_set");
									while (cursor.moveToNext()) {
										DeviceEntity entity = new DeviceEntity();
										entity.setImage_url(cursor.getString(cursor
												.getColumnIndex("image_url")));
										entity.setMac(cursor.getString(cursor
												.getColumnIndex("mac")));
										entity.setName(cursor.getString(cursor
												.getColumnIndex("name")));
										entity.setIs_anni(false);
										entity.setState(Integer.valueOf(cursor.getString(cursor
												.getColumnIndex("state"))));
										entity.setmBatteryLevel(Integer.valueOf(cursor.getString(cursor
												.getColumnIndex("mBatteryLevel"))));
										entity.setmBatteryScale(Integer.valueOf(cursor.getString(cursor
												.getColumnIndex("mBatteryScale"))));
										entity.setAlarm_distance(Integer.valueOf(cursor.getString(cursor
												.getColumnIndex("alarm_distance"))));
										allList.add(entity);
									}
									cursor.close();
									 
									lists_scan.clear();
									lists_already_connect.clear();
									Log.e("home", "zed lists_already_connect.clear1");
									
									// Fills the list in priority order up to three: state 0 rows,
									// then rows flagged mac+"connecting", then rows seen in this
									// scan. With two state 0 rows, one connecting row and several
									// scanned rows, the list holds the two state 0 rows plus the
									// connecting one.
									for (int k = 0; k < allList.size(); k++) {
										Log.e("home", "zed all state:"+k+"--"+allList.get(k).getState());
										if (allList.get(k).getState() == 0) {
											   if (lists_already_connect.size() < 3) {
												 lists_already_connect.add(allList.get(k));
												 Log.e("home", "zed 已连接设备加入显示设备集合");
											    }
										}
									}
									for (int j = 0; j < allList.size(); j++) {
										if (share.getBoolean(allList.get(j).getMac()+"connecting", false)) {
											   // The contains checks keep a row object already
											   // picked by an earlier pass from being added again.
											   if (lists_already_connect.size() < 3 && !lists_already_connect.contains(allList.get(j))) {
												 lists_already_connect.add(allList.get(j));
												 Log.e("home", "zed 正在链接设备加入显示设备集合");
											    }
										}
									}
									Log.e("home", "zed 扫描拷贝集合size:"+scanList.size());
									for (int i = 0; i < allList.size(); i++) {
										for (int j = 0; j < scanList.size(); j++) {
											Log.e("home", "zed 扫描mac:"+scanList.get(j).getMac()+"数据库mac:"+allList.get(i).getMac());
											if (allList.get(i).getMac().equals(scanList.get(j).getMac())) {
												if (lists_already_connect.size() < 3 && !lists_already_connect.contains(allList.get(i))) {
													 lists_already_connect.add(allList.get(i));
													 Log.e("home", "zed 显示设备集合size:"+lists_already_connect.size());
												}
											}
										}
									}
									scanList.clear();
									// The dialog is dismissed only while the activity is still
									// running, and it is reset to null so the next scan creates a
									// new one.
									if (dialog != null && dialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
										  dialog.dismiss();
										  dialog = null;
										}
										
									// Set before posting so the redraw also sends the connect
									// broadcasts.
									connectDevice = true;
	                                mHandler.sendEmptyMessage(0);
								}

						},mHandler);
	}

	@SuppressLint("NewApi")
	private void initUI(View view) {
		
		connect_or_dis_btn      = (Button) view.findViewById(R.id.connect_or_dis_btn);
		connect_device          = (ImageView) view.findViewById(R.id.connect_device);
		btn_scan                = (Button) view.findViewById(R.id.btn_scan);
		btn_takepic             = (Button) view.findViewById(R.id.btn_takepic);
		lvdevice                = (SwipeMenuListView) view.findViewById(R.id.lvdevice);
		lay_emt                 = (RelativeLayout) view.findViewById(R.id.lay_emt);
		btn_scan.setOnClickListener(this);
		btn_takepic.setOnClickListener(this);
		 
		already_adapter = new DeviceAdapter(lists_already_connect, getActivity());
		lvdevice.setAdapter(already_adapter);
		lvdevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the tapped device's name, state, image, mac and
				// battery level.
				Intent intent = new Intent(getActivity(), ConnectActivity.class);
				intent.putExtra("title", lists_already_connect.get(position).getName());
				intent.putExtra("state", lists_already_connect.get(position).getState());
				intent.putExtra("img_url", lists_already_connect.get(position).getImage_url());
				intent.putExtra("mac", lists_already_connect.get(position).getMac());
				intent.putExtra("mBatteryLevel", lists_already_connect.get(position).getmBatteryLevel());
				startActivity(intent);
			}
		});

         // Each row gets one swipe item, an 80dp delete button.
         SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lvdevice.setMenuCreator(creator);
		// Tears down everything tied to the device before removing it. Every step reads the mac by
		// position, so the list entry is removed last.
		lvdevice.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
					
					  // The timer message id is stored under mac+"msgid" and read as 0 if it was
					  // never set; it is then reset to 0.
					  if (ConnectActivity.Timerhandler != null) {
						  ConnectActivity.Timerhandler.removeMessages(share.getInt(lists_already_connect.get(position).getMac()+"msgid", 0));
					  }
					  getActivity().sendBroadcast( new Intent("find.devicel.alarm.off").putExtra("mac",lists_already_connect.get(position).getMac()));
					  if (ConnectActivity.handid != null) {
						     ConnectActivity.handid.remove(Integer.valueOf(share.getInt(lists_already_connect.get(position).getMac()+"msgid", 0)));
					  }
					  share.edit().putInt(lists_already_connect.get(position).getMac()+"msgid", 0).commit();
				      getActivity().sendBroadcast(new Intent("update.find.device.button").putExtra("mac", lists_already_connect.get(position).getMac()));
				      DatabaseHelper db = DatabaseHelper.getInstance(getActivity());        
				      db.delete("device_set", "mac", lists_already_connect.get(position).getMac());
				      share.edit().remove(lists_already_connect.get(position).getMac()+"connecting").commit();
					  share.edit().remove(lists_already_connect.get(position).getMac()+"connecting").commit();
					  share.edit().remove(lists_already_connect.get(position).getMac()+"disconnecting").commit();
					  share.edit().remove(lists_already_connect.get(position).getMac()+"autodisconnecting").commit();
					  share.edit().remove(lists_already_connect.get(position).getMac()+"connect_state").commit();
					  System.out.println("发送断开连接"+lists_already_connect.get(position).getMac());
					  Log.e("发送断开连接", lists_already_connect.get(position).getMac());
					  edit.putBoolean("send_dis_connect", true).commit();
					  getActivity().sendBroadcast( new Intent("disconnecting.device").putExtra("mac",lists_already_connect.get(position).getMac()));
					  lists_already_connect.remove(position);
					  Log.e("home", "zed 删除设备："+lists_already_connect.size());
					  already_adapter.setDataChange(lists_already_connect);		
		    	return false;
			}
			
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stores 1 under "page"; it relies on edit, which onCreateView sets up.
		edit.putInt("page", 1).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_takepic:
			intent = new Intent(getActivity(), CameraActivity.class);
			break;
		case R.id.btn_scan:
			  if (!isStart) {
				    scanLeDevice();
			 }
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	 /**
	  * Unlike the first scan in onCreateView, this leaves the lists as they are, so the current
	  * devices stay on screen until the scan-finished callback rebuilds them.
	  */
	 public void scanLeDevice() {
		if (bluetoohManager.isFlag()) {
			isStart = true;
			if (dialog == null) {
				dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.app_tip), getResources().getString(R.string.In_scanning), false, false);
			}
			Log.e("home", "zed lists_already_connect.clear2");
			bluetoohManager.scanLeDevice(true);
			mHandler.sendEmptyMessage(0);
		}else {
			toast.getToast(getActivity().getResources().getString(R.string.manage_device_cant_conn_blue));
		}
	}
	 
	/**
	 * Converts dp to pixels for the current display and truncates the result; 80dp at density 2.0
	 * gives 160.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());

	}
	
}
