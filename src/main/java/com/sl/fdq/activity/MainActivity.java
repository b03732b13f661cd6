/*
 * Sets up the app's six tabs and starts the device services. Three HashMaps keyed 0 to 5 give each
 * tab its title, icon and fragment class, and initUI reads them in a loop. onCreate then requests
 * permissions (code 4), may open the location settings (code 0), and asks to enable Bluetooth
 * (code 1). Declining Bluetooth closes the activity. Back needs two presses within two seconds.
 */
package com.sl.fdq.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.smartkey.R;
import com.google.android.gms.maps.MapsInitializer;
import com.sl.fdq.base.WarnDialog;
import com.sl.fdq.fragment.FragmentCamera;
import com.sl.fdq.fragment.FragmentHomepage;
import com.sl.fdq.fragment.FragmentLocation;
import com.sl.fdq.fragment.FragmentRadar;
import com.sl.fdq.fragment.FragmentRecord;
import com.sl.fdq.fragment.FragmentSetting;
import com.sl.fdq.service.UartService;
import com.sl.fdq.utils.GPSLocationUtil;
import com.sl.fdq.utils.TextViewUtils;
import com.sl.fdq.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Host screen with six fragment tabs. On creation it requests permissions, GPS and Bluetooth, and
 * starts UartService.
 */
public class MainActivity extends AppCompatActivity {

	/* 需要申请的权限 */
	static final String[] PERMISSIONS = new String[] {
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE" ,
			"android.permission.RECORD_AUDIO",
			"android.permission.READ_PHONE_STATE",
			"android.permission.CAMERA" };
	
	private LocationManager loctionManager;
	private Context mContext;
	private ToastUtil toast_util;	
	WarnDialog wdDialog;
	String placename = "";

	/**
	 * Only this request code gets its own handling in onActivityResult. Codes 4 and 0 pass on to
	 * super.
	 */
	private final static int REQUEST_ENABLE_BT = 1;
	private FragmentTabHost mTabHost;
	private SharedPreferences.Editor edit;
	private SharedPreferences share=null;

	/**
	 * All three maps must use the same contiguous keys from 0 to size-1. A missing key in hm_img
	 * yields null, and unboxing it to int in addTab throws a NullPointerException.
	 */
	HashMap<Integer, Class> hm_class = new HashMap<Integer, Class>();
	HashMap<Integer, String> hm_title = new HashMap<Integer, String>();
	HashMap<Integer, Integer> hm_img = new HashMap<Integer, Integer>();

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		share = super.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		edit = share.edit();
		edit.putInt("page", 1).commit();
		mContext = this;
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab call, or the tab host cannot create the fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// 启动权限 activity ，请求权限
		PermissionsActivity.startActivityForResult(MainActivity.this, 4, PERMISSIONS);
		// Returns at once when the GPS provider is on. Otherwise it shows a toast and opens the
		// location settings with code 0.
		openGPSSettings();
		initUI();
		toast_util = new ToastUtil(this);
		// 判断是否支持蓝牙
		if (!this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			toast_util.getToast(getString(R.string.manage_device_cant_conn_blue));
		} else {
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			// The service is started right away, while the enable dialog is still open.
			service_init();
		}
		initGoogleMap();
	}

	/* 初始化google地图和定位 */
	private void initGoogleMap()
	{
		// Initialization errors are caught and printed, so GPSLocationUtil is still created when
		// maps cannot start.
		try {
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created only for what its constructor does, since the reference is not kept.
		new GPSLocationUtil(mContext);
	}
	
	private void initUI() {
		hm_title.put(0, getString(R.string.tab_home));
		hm_title.put(1, getString(R.string.camera));
		hm_title.put(2, getString(R.string.tab_location));
		hm_title.put(3, getString(R.string.tab_record));
		hm_title.put(4, getString(R.string.tab_setting));
		hm_title.put(5, getString(R.string.tab_radar));

		hm_img.put(0, R.drawable.tab_selector_home);
		hm_img.put(1, R.drawable.tab_selector_camera);
		hm_img.put(2, R.drawable.tab_selector_location);
		hm_img.put(3, R.drawable.tab_selector_record);
		hm_img.put(4, R.drawable.tab_selector_setting);
		hm_img.put(5, R.drawable.tab_selector_radar);

		hm_class.put(0, FragmentHomepage.class);
		hm_class.put(1, FragmentCamera.class);
		hm_class.put(2, FragmentLocation.class);
		hm_class.put(3, FragmentRecord.class);
		hm_class.put(4, FragmentSetting.class);
		hm_class.put(5, FragmentRadar.class);

		for (int i = 0; i < hm_class.size(); i++) {
			addTab(hm_title.get(i), hm_img.get(i), hm_class.get(i));
		}
	}

	/** 打开GPS设置 */
	private void openGPSSettings() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		Toast.makeText(mContext, R.string.open_gps, Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0);
	}
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// The first press, or any press more than 2000 ms after the last, only shows a toast
			// and stamps exitTime. Example: a press at time T, then another at T+1500, and the
			// second one finishes. exitTime starts at 0, so the first press always shows the
			// toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						R.string.again_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back key-down is consumed here. All other keys return false.
			return true;
		}
		return false;
	}

	/**
	 * Does not call super, so no view or fragment state is put into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the Bluetooth enable dialog closes the whole activity.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			finish();
			return;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void service_init() {
		Intent bindIntent = new Intent(this, UartService.class);
		// On Android O and later a background start must use startForegroundService. The service
		// is then required to call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(bindIntent);
		} else {
			startService(bindIntent);
		}
	}

	private void addTab(String tabName, int resIdImage, Class<?> cls) {
		View indicator = getLayoutInflater().inflate(R.layout.tab_indicator,

		null);
		TextView tv_label = (TextView) indicator.findViewById(R.id.tab_label);
		tv_label.setText(tabName);
		tv_label.setBackgroundResource(R.drawable.selector_tab);

		TextViewUtils.setTextDrawable(this, resIdImage, tv_label);
		// The tab tag is the title text, so the tab titles need to be distinct.
		TabSpec tabSpec = mTabHost.newTabSpec(tabName).setIndicator(indicator);

		mTabHost.addTab(tabSpec, cls, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {

		finish();
	}
	@Override
	public void onAttachedToWindow() {
		// An IllegalStateException thrown by super is swallowed so that attaching to the window
		// goes on.
		try {
		super.onAttachedToWindow();
		} catch (java.lang.IllegalStateException e){ }
	}

}
