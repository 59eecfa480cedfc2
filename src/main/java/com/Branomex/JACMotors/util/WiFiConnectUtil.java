/*
 * Builds a WifiConfiguration from an SSID, a password and a security type, hands it to the
 * platform's WifiManager to add and join, and removes saved configurations by SSID. CreateWifiInfo
 * comes before addNetwork. Each method wraps the SSID in double quotes, the form the platform uses
 * for a plain-text name, so removeNetwork matches what CreateWifiInfo stored.
 */
package com.Branomex.JACMotors.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a camera's Wi-Fi by adding its configuration.
 */
public class WiFiConnectUtil {
	private WifiManager wifiManager;

	public WiFiConnectUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * type 1: open, 2: WEP, 3: WPA.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			// Any type other than 1 or 2, not only 3, ends up here with a WPA pre-shared key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public boolean addNetwork(WifiConfiguration config) {
		int networkId = wifiManager.addNetwork(config);
		// addNetwork gives -1 when the platform rejects the configuration, and the && keeps
		// enableNetwork from running on that id.
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}

	public void removeNetwork(String ssid) {
		if (wifiManager.getConfiguredNetworks() == null) {
			return;
		}
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			if (("\"" + ssid + "\"").equals(config.SSID)) {
				wifiManager.removeNetwork(config.networkId);
			}
		}
	}
}
