package com.sl.fdq;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.sl.fdq.service.UartService;

import java.util.UUID;

/**
 * A key-finder tag played on the host's Bluetooth shadows: it answers a running scan, accepts a
 * connection with its services (alert, key, battery, config) as a tag does, and sends what a tag
 * sends: key presses, its battery level, the switch-off notice, its signal, the link's loss.
 */
public class TagHost {

	public final String mac;
	public final BluetoothDevice device;
	public BluetoothGatt gatt;
	/** Battery level the tag reports when read. */
	public int battery = 80;

	public TagHost(String mac, String name) {
		this.mac = mac;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		// The tag accepts every connection, a moment after the phone asks.
		shadowOf(device).setGattConnectionInterceptor(newGatt -> {
			gatt = newGatt;
			service(UartService.RX_ALART_UUID, UartService.RX_CHAR_UUID);
			service(UartService.RX_KEY_UUID, UartService.RX_KEY_PRESS_UUID);
			service(UartService.BATTERY_SERVICE, UartService.BATTERY_LEVEL).getCharacteristic(UartService.BATTERY_LEVEL)
					.setValue(new byte[] { (byte) battery });
			service(UartService.User_Config, UartService.Disconnect_Reason)
					.addCharacteristic(new BluetoothGattCharacteristic(UartService.Ble_Name_Change, 0xff, 0xff));
			new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(mac));
		});
	}

	private BluetoothGattService service(UUID uuid, UUID characteristicUuid) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, 0xff, 0xff);
		characteristic.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, 0xff));
		service.addCharacteristic(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
		return service;
	}

	/** The tag's advertisement, heard by every scan that runs; a connected tag is silent. */
	public void advertise(int rssi) {
		if (gatt != null && shadowOf(gatt).isConnected()) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback callback
				: shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, new byte[0]);
		}
	}

	/** A notification from the tag on one of its characteristics. */
	public void send(UUID service, UUID characteristicUuid, byte... value) {
		BluetoothGattCharacteristic characteristic = gatt.getService(service).getCharacteristic(characteristicUuid);
		characteristic.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
	}

	/** One press on the tag's key. */
	public void press() {
		send(UartService.RX_KEY_UUID, UartService.RX_KEY_PRESS_UUID, (byte) 0x01);
	}

	/** The tag's notice that it is switching off. */
	public void switchOff() {
		send(UartService.User_Config, UartService.Disconnect_Reason, (byte) 0x5A);
	}

	/** The signal the phone reads next. */
	public void signal(int rssi) {
		shadowOf(gatt).setRssi(rssi);
	}

	/** The link drops: the tag has gone out of reach. */
	public void drop() {
		shadowOf(gatt).notifyDisconnection(mac);
	}

	/** The last bytes the phone wrote to the tag. */
	public byte[] written() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}
}
