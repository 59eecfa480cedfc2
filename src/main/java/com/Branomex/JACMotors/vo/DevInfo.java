package com.Branomex.JACMotors.vo;

/**
 * A camera that the video kit reported on the LAN.
 */
public class DevInfo {
	public String devid;
	public int hkid;
	public String devType;
	public String audioType;

	public DevInfo(String devid, int hkid, String devType, String audioType) {
		this.devid = devid;
		this.hkid = hkid;
		this.devType = devType;
		this.audioType = audioType;
	}
}
