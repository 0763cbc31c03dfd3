/*
 * Plain holder for a device's name, address, version fields, battery and serial number, with
 * public fields plus getters and setters that store values unchanged.
 */
package com.dratetia.bluetoothboxapi.bean;

public class DeviceInformation {
	/**
	 * Field names start in uppercase, so each setter assigns without "this." and its lowercase
	 * parameter does not shadow the field.
	 */
	public String DevName;
	public String DevAddress;
	public String VerId;
	public String Version;
	public String Battery;
	public String Sn;
	public String getDevName() {
		return DevName;
	}
	public void setDevName(String devName) {
		DevName = devName;
	}
	public String getDevAddress() {
		return DevAddress;
	}
	public void setDevAddress(String devAddress) {
		DevAddress = devAddress;
	}
	public String getVerId() {
		return VerId;
	}
	public void setVerId(String verId) {
		VerId = verId;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getBattery() {
		return Battery;
	}
	public void setBattery(String battery) {
		Battery = battery;
	}
	
	public String getSn() {
		return Sn;
	}
	public void setSn(String sn) {
		Sn = sn;
	}	
}
