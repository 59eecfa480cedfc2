/*
 * Full-screen launch screen that obtains runtime permissions, checks the current Wi-Fi network
 * against saved devices, talks to a device over HTTP on a background thread, and then opens the
 * next screen. onCreate reads pref_previously_started (set by RegisterActivity after sign-up) into
 * alreadydone, and calls initializesetup once permissions are settled. initializesetup copies the
 * network id and SSID into Utils, decides whether the SSID belongs to a stored device, and starts
 * fileDownloadThead. That thread always ends by sending message 1 to UiHandler, which opens
 * MainActivity or TutorialActivity depending on alreadydone. context and handler are set in
 * initializesetup before the thread starts, because the thread uses both.
 */
package com.Branomex.JACMotors.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.OneKeyDownloadThread;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.util.Utils;
import com.Branomex.JACMotors.util.WiFiUtil;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import java.util.ArrayList;

import x1.Studio.Xml.ParseXml;

public class SplashScreen extends Activity {
	boolean alreadydone = false;
	private static final int MY_PERMISSIONS_REQUEST_ALL = 1;
	public static SharedPreferences prefs2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		/** Remover a barra de título **/
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.setContentView(R.layout.splashscreen);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		alreadydone = prefs.getBoolean("pref_previously_started", false);
		// If any listed permission is missing, the whole list is requested, and setup resumes in
		// onRequestPermissionsResult; otherwise setup starts at once.
		if (!hasPermissions(SplashScreen.this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(SplashScreen.this, PERMISSIONS,
					PERMISSION_ALL);
		} else
			initializesetup();

	}

	/**
	 * PERMISSION_ALL is 1, the same value as MY_PERMISSIONS_REQUEST_ALL, which is the request code
	 * onRequestPermissionsResult handles.
	 */
	int PERMISSION_ALL = 1;
	String[] PERMISSIONS = { Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
			Manifest.permission.CHANGE_NETWORK_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.INTERNET };

	private void initializesetup() {


		this.getPackageManager();

		context = this;

		handler = new UiHandler();
		try {
			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo ii = mWifiManager.getConnectionInfo();
			if (ii != null) {
				Utils.connectId = ii.getNetworkId();
				Utils.connectSSID = ii.getSSID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String currSSID = WiFiUtil.getConnectedSSID(context);
			// The SSID is expected to arrive wrapped in quotes, and the first and last characters
			// are dropped: "\"Cam01\"" becomes Cam01. A null or empty SSID is left unchanged.
			if (currSSID != null && !"".equals(currSSID)) {
				currSSID = currSSID.substring(1, currSSID.length() - 1);// Retire
																		// les
																		// guillemets
			}
			boolean isOnline = false;
			TableDeviceInfoUtil util = new TableDeviceInfoUtil(this);
			ArrayList<DeviceListViewEntity> list = util.query();
			// isOnline becomes true if any stored device has the current SSID. The loop does not
			// stop early, so duplicate rows do not change the result.
			for (DeviceListViewEntity entity : list) {
				if (entity.getSSID().equals(currSSID)) {
					isOnline = true;
				}
			}
			Log.i("StartActivity", "isOnline:" + isOnline);
			new Thread(new fileDownloadThead(isOnline, currSSID)).start();
		} catch (Exception e) {
			e.printStackTrace();
			// If probing fails, the background thread is skipped and navigation happens at once.
			handler.sendEmptyMessage(1);
		}
	}

	private Context context;
	private UiHandler handler;

	public static boolean hasPermissions(Context context, String... permissions) {
		// Below API 23, or when the context or array is null, this reports true; otherwise it
		// returns false at the first permission that is not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
				&& permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

					return false;
				}
			}
		}
		return true;
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		Log.e("gdgdgdg", "" + requestCode);
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_ALL: {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.e("gdgdgdg", requestCode + "  " + grantResults.length);
				if (!hasPermissions(SplashScreen.this, PERMISSIONS)) {
					ActivityCompat.requestPermissions(SplashScreen.this,
							PERMISSIONS, PERMISSION_ALL);
				} else {
					Log.e("sdsdsd", "else");
					initializesetup();

				}
			} else {
				Log.e("sdsdsd", "elsemain");
				initializesetup();

			}
		}

		}

	}

	/**
	 * Runs the blocking HTTP exchanges with the device off the main thread. onLineFlag selects
	 * between the path for a known SSID and the path that first probes an unknown one.
	 */
	class fileDownloadThead extends Thread {
		boolean onLineFlag = false;
		String ssid;

		public fileDownloadThead(boolean onLineFlag, String ssid) {
			this.onLineFlag = onLineFlag;
			this.ssid = ssid;
		}

		@Override
		public void run() {
			// Known device: it is marked connected and fileConnectDownload is queried. Only a
			// parsed value above 0 leads to the recording-state check and a OneKeyDownloadThread.
			if (onLineFlag) {
				Utils.isDeviceConnect = true;
				String xml = HttpUtils
						.submitGetData(HttpUtils.fileConnectDownload);
				Log.i("StartActivity", "---get:" + HttpUtils.fileConnectDownload
						+ "------result:" + xml);
				ParseXml p = new ParseXml();
				int v = p.readStringXmlOut(xml);
				Log.i("StartActivity", "---value:" + v);
				if (v > 0) {
					String xml1 = HttpUtils.submitGetData(HttpUtils.isOnRecord);
					ParseXml p1 = new ParseXml();
					int v1 = p1.readStringXmlOut(xml1);
					Log.i("StartActivity", "---value1\u00ef\u00bf\u00bd\u00c7\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c2\u00bc\u00d3\u00b0:" + v1);
					// When the recording state parses as 2, recording is stopped and the one-key
					// and file-list replies are fetched. Recording is then started again, and both
					// replies are handed to OneKeyDownloadThread. Any other value starts the
					// download thread without those lists.
					if (v1 == 2)
					{
						// Arrêt de l'enregistrement
						HttpUtils.submitGetData(HttpUtils.RecordStop);
						// Lancer l'interrogation en un clic.
						String result1 = HttpUtils
								.submitGetData(HttpUtils.oneKeyFile);
						String result2 = HttpUtils
								.submitGetData(HttpUtils.FileList);
						// Continuer à enregistrer
						HttpUtils.submitGetData(HttpUtils.RecordStart);
						new Thread(new OneKeyDownloadThread(context, false,
								result1, result2)).start();

					} else {
						new Thread(new OneKeyDownloadThread(context, false))
								.start();
					}
				}
			} else {
				// Déterminer si vous êtes connecté
				int i = 0;
				i++;
				String xml = HttpUtils
						.submitGetData(HttpUtils.GetDeviceInvilible);
				ParseXml p = new ParseXml();
				String v = p.readStringXmlOutString(xml);
				Log.i("StartActivity", ":" + v);
				// The device is accepted only when the parsed reply equals this exact string.
				// Otherwise nothing is recorded and the thread goes straight to navigation.
				if ("ZXKJ518".equals(v)) {
					String xml2 = HttpUtils
							.submitGetData(HttpUtils.fileConnectDownload);
					ParseXml p2 = new ParseXml();
					int v2 = p2.readStringXmlOut(xml2);
					Log.i("StartActivity", ":" + v2);
					if (v2 > 0) {
						String xml1 = HttpUtils
								.submitGetData(HttpUtils.isOnRecord);
						ParseXml p1 = new ParseXml();
						int v1 = p1.readStringXmlOut(xml1);
						Log.i("StartActivity", ":" + v1);
						if (v1 == 2)
						{
							// Arrêt de l'enregistrement
							HttpUtils.submitGetData(HttpUtils.RecordStop);
							// Lancer l'interrogation en un clic.
							String result1 = HttpUtils
									.submitGetData(HttpUtils.oneKeyFile);
							String result2 = HttpUtils
									.submitGetData(HttpUtils.FileList);

							// Continuer à enregistrer
							HttpUtils.submitGetData(HttpUtils.RecordStart);
							new Thread(new OneKeyDownloadThread(context, false,
									result1, result2)).start();
						} else {
							new Thread(new OneKeyDownloadThread(context, false))
									.start();
						}
					}
					Log.i("StartActivity", ":" + ssid);
					TableDeviceInfoUtil dbutil = new TableDeviceInfoUtil(
							context);
					DeviceListViewEntity det = new DeviceListViewEntity();
					det.setDeviceName(ssid);
					det.setOnline(true);
					det.setSSID(ssid);
					det.setPassWord("");
					det.setFileNums(0);
					// Deleting by ssid before inserting leaves at most one row for this SSID from
					// this path. The new row is stored as online, with an empty password and zero
					// files.
					dbutil.delete("ssid", ssid);
					dbutil.insert(det);
					Utils.isDeviceConnect = true;
				}
			}

			try {
				// A fixed 1000 ms pause comes after the device work and before message 1 is sent.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The handler was created on the main thread in initializesetup, so handleMessage and
			// the activity launch it triggers run there.
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates it.
	 */
	class UiHandler extends Handler {
		public UiHandler() {
		}

		public UiHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Log.v("StartActivity", "" + what);
			switch (what) {
			case 1: {
				// A previously registered user goes to MainActivity and everyone else goes to
				// TutorialActivity. In both cases the splash screen finishes.
				if (alreadydone == true) {
					Log.v("StartActivity", "Main");
					Intent mainIntent = new Intent(SplashScreen.this,
							MainActivity.class);
					SplashScreen.this.startActivity(mainIntent);
					SplashScreen.this.finish();
				} else {
					Log.v("StartActivity", "Tutorial");
					Intent mainIntent = new Intent(SplashScreen.this,
							TutorialActivity.class);
					SplashScreen.this.startActivity(mainIntent);
					SplashScreen.this.finish();
				}
			}

				break;

			default:
				break;
			}
		}
	}
}
