/*
 * Holds one device's settings as a serializable value: an id, name and address, four integer
 * settings, an image string, a list of doubles and an array of ParcelUuid. Each field is read and
 * written only through its own getter and setter, with no checks on the values.
 */
package com.sl.fdq.bean;

import android.os.ParcelUuid;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String devicename;
	private String address;
	private int phoneAlarm;
	private int magicFinderAlarm;
	private int distance;
	private int sendEmail;
	private String img;
	public String getAddress() {
		return address;
	}
	public String getDevicename() {
		return devicename;
	}
	public int getDistance() {
		return distance;
	}
	public int getId() {
		return id;
	}
	public int getMagicFinderAlarm() {
		return magicFinderAlarm;
	}
	public int getPhoneAlarm() {
		return phoneAlarm;
	}
	public int getSendEmail() {
		return sendEmail;
	}
	public String getimg() {
		return img;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMagicFinderAlarm(int magicFinderAlarm) {
		this.magicFinderAlarm = magicFinderAlarm;
	}
	public void setPhoneAlarm(int phoneAlarm) {
		this.phoneAlarm = phoneAlarm;
	}
	public void setSendEmail(int sendEmail) {
		this.sendEmail = sendEmail;
	}
	public void setimg(String img) {
		this.img = img;
	}
	@Override
	public String toString() {
		// Leaves out uids and lengths, so two beans that print alike can still differ in those.
		return "DeviceBean [id=" + id + ", devicename=" + devicename
				+ ", address=" + address + ", phoneAlarm=" + phoneAlarm
				+ ", magicFinderAlarm=" + magicFinderAlarm + ", distance="
				+ distance + ", sendEmail=" + sendEmail + ", img=" + img + "]";
	}
	// ParcelUuid is not Serializable, so the uuids are left out when the bean is serialized.
	private transient ParcelUuid[] uids;
	/**
	 * A deserialized bean returns null here, because the transient array is not restored.
	 */
	public ParcelUuid[] getUids() {
		return uids;
	}
	public void setUids(ParcelUuid[] uids) {
		this.uids = uids;
	}
	/**
	 * Starts empty rather than null, and the getter returns this same list, so callers that add
	 * values change the bean itself.
	 */
	private ArrayList<Double> lengths=new ArrayList<Double>();
	public ArrayList<Double> getLengths() {
		return lengths;
	}
	public void setLengths(ArrayList<Double> lengths) {
		this.lengths = lengths;
	}
	

}
