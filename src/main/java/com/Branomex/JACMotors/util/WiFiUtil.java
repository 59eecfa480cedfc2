package com.Branomex.JACMotors.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: the joined network and the calls that join or leave one.
 */
public class WiFiUtil {

	private static WifiManager manager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The joined network's SSID in quotes, as the platform gives it ("" when none is joined).
	 */
	public static String getConnectedSSID(Context context) {
		WifiInfo info = manager(context).getConnectionInfo();
		if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
			return "";
		}
		return info.getSSID();
	}

	public static void OpenWifi(Context context) {
		WifiManager wifiManager = manager(context);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public static void disconnect(Context context) {
		manager(context).disconnect();
	}

	public static void enadbleNetWork(Context context, int networkId) {
		manager(context).enableNetwork(networkId, true);
	}
}
