package com.Branomex.JACMotors.vo;

/**
 * A Wi-Fi network found by DeviceSearchActivity's scan; isSelect marks the one picked.
 */
public class DeviceSearchEntity {
	public String SSID;
	public boolean isSelect = false;
}
