/*
 * Carries one stored camera between TableDeviceInfoUtil and the screens that list it; every field
 * but online maps to a column of that table.
 */
package com.Branomex.JACMotors.vo;

/**
 * One stored camera: a row of TableDeviceInfoUtil's table, with its online state from the scan.
 */
public class DeviceListViewEntity {
	/**
	 * The table's _id, filled in by query. insert does not write it, so a new entity's id stays 0
	 * until read back.
	 */
	private int id;
	private String deviceName;
	private String SSID;
	private String passWord;
	private boolean online;
	private int fileNums;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getSSID() { return SSID; }
	public void setSSID(String SSID) { this.SSID = SSID; }
	public String getPassWord() { return passWord; }
	public void setPassWord(String passWord) { this.passWord = passWord; }
	public boolean isOnline() { return online; }
	public void setOnline(boolean online) { this.online = online; }
	public int getFileNums() { return fileNums; }
	public void setFileNums(int fileNums) { this.fileNums = fileNums; }
}
