package com.sl.fdq.entity;

/**
 * One detail_record row with its tag's picture: the address, the tag's name, the position as
 * "latitude longitude", the tag's mac, the time as "yyyy-MM-dd HH:mm:ss" and the row id.
 */
public class RecordEntity {
	private String id;
	private String address;
	private String name;
	private String location;
	private String mac;
	private String time;
	private String image_url;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
