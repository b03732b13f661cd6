/*
 * Serializable data holder for one device: its mac, image path, name, integer state, signal
 * strength kept as text, a boolean flag, battery level and scale, alarm distance and a
 * connection-status text. Each field is read and written only through plain getters and setters,
 * which store any value without checks.
 */
package com.sl.fdq.entity;

import java.io.Serializable;

public class DeviceEntity implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it stops instances serialized earlier from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String mac;
	private String image_url;
	private String name;
	private int state; 
	private String rssi;
	private boolean is_anni = false;
	private int mBatteryLevel = 0;
	/**
	 * Level starts at 0 and scale at 100, and no setter ties one to the other.
	 */
	private int mBatteryScale = 100;
	private int alarm_distance = 0;
	private String connectstate="开始连接";
	
	public String getConnectstate() {
		return connectstate;
	}
	public void setConnectstate(String connectstate) {
		this.connectstate = connectstate;
	}

	public int getAlarm_distance() {
		return alarm_distance;
	}
	public void setAlarm_distance(int alarm_distance) {
		this.alarm_distance = alarm_distance;
	}
	public int getmBatteryLevel() {
		return mBatteryLevel;
	}
	public void setmBatteryLevel(int mBatteryLevel) {
		this.mBatteryLevel = mBatteryLevel;
	}
	public int getmBatteryScale() {
		return mBatteryScale;
	}
	public void setmBatteryScale(int mBatteryScale) {
		this.mBatteryScale = mBatteryScale;
	}
	public boolean isIs_anni() {
		return is_anni;
	}
	public void setIs_anni(boolean is_anni) {
		this.is_anni = is_anni;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getRssi() {
		return rssi;
	}
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	
}
