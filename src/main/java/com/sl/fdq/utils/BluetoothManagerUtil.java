package com.sl.fdq.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

/**
 * Scans for Bluetooth LE tags for SCAN_PERIOD. Each advertisement seen is handed to the callback
 * on the screen's thread as a map with device_name, device_address and device_RSSI; when the
 * period ends the scan stops and blueCallBack() is called.
 */
@SuppressWarnings("deprecation")
public class BluetoothManagerUtil {
	private static final long SCAN_PERIOD = 6000;
	private Activity activity;
	private BlueCallBack callBack;
	private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;

	public interface BlueCallBack {
		void blueCallBack(HashMap<String, String> hashMap);

		void blueCallBack();
	}

	public BluetoothManagerUtil(Activity activity, BlueCallBack callBack, Handler handler) {
		this.activity = activity;
		this.callBack = callBack;
		this.mHandler = handler;
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
	}

	/**
	 * True when the phone has Bluetooth and it is switched on, so a scan can run.
	 */
	public boolean isFlag() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void scanLeDevice(boolean enable) {
		mHandler.removeCallbacks(stopScan);
		if (enable) {
			mHandler.postDelayed(stopScan, SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			callBack.blueCallBack();
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("device_name", device.getName());
					hashMap.put("device_address", device.getAddress());
					hashMap.put("device_RSSI", String.valueOf(rssi));
					callBack.blueCallBack(hashMap);
				}
			});
		}
	};
}
