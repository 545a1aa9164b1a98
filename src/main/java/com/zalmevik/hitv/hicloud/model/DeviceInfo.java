/*
 * Serializable holder for a device's name, network address, port and token, filled and read only
 * through its getters and setters.
 */
package com.zalmevik.hitv.hicloud.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = -209324660329486529L;
	private String deviceName;
	private String address;
	private int port;
	private String token;
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
