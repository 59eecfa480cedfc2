package com.Branomex.JACMotors;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountStandIn;
import standin.CameraStandIn;

/**
 * The host's part of a run: the stand-ins on this machine, and a phone that grants what the app
 * asks, joins a Wi-Fi, lets the app's threads and handlers run and opens the screens it starts.
 */
public class Phone {
	public static final String[] PERMISSIONS = { Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
			Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.INTERNET };

	public CameraStandIn camera;
	public AccountStandIn account;

	/** Starts both stand-ins, with a new card, and grants the app's permissions. */
	public Phone() throws Exception {
		File card = Files.createTempDirectory("card").toFile();
		camera = new CameraStandIn(card, port(System.getProperty("camera.url")), Integer.getInteger("camera.port"));
		account = new AccountStandIn(port(System.getProperty("account.url")));
		shadowOf(app()).grantPermissions(PERMISSIONS);
		shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>());
		// As a phone does for an app that targets 24 or later: file:// addresses handed out throw.
		if (app().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			StrictMode.enableDeathOnFileUriExposure();
		}
	}

	private static int port(String url) {
		return java.net.URI.create(url).getPort();
	}

	/** Stores a camera whose name and SSID are ssid, as the app does on joining one. */
	public static void storeCamera(String ssid) {
		DeviceListViewEntity device = new DeviceListViewEntity();
		device.setDeviceName(ssid);
		device.setSSID(ssid);
		device.setPassWord("");
		new TableDeviceInfoUtil(app()).insert(device);
	}

	/** The screen's fragment of exactly that class, or null. */
	public static <T> T fragment(FragmentActivity screen, Class<T> kind) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment.getClass() == kind) {
				return kind.cast(fragment);
			}
		}
		return null;
	}

	/** The text of the latest xToast. */
	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	/** Presses the latest dialog's confirm button (the app puts confirm in the negative slot). */
	public static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Empties the phone's folders of saved photos, videos and locked files. */
	public static void emptyFolders() {
		for (String folder : new String[] { FileUtil.IMAGE_FILE_PATH, FileUtil.VIDEO_FILE_PATH, FileUtil.LOCAL_FILE_PATH }) {
			File[] files = new File(folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/** Starts the camera again on the same card, after a stop. */
	public void restartCamera() throws Exception {
		camera = new CameraStandIn(camera.card, port(System.getProperty("camera.url")), Integer.getInteger("camera.port"));
	}

	public void close() {
		camera.stop();
		account.stop();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Joins the Wi-Fi named ssid, which the scan also finds, with the networks in extra. */
	public static void joinWifi(String ssid, String... extra) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(7);
		shadowOf(wifi()).setConnectionInfo(info);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		scan.add(scanResult(ssid));
		for (String other : extra) {
			scan.add(scanResult(other));
		}
		shadowOf(wifi()).setScanResults(scan);
	}

	public static ScanResult scanResult(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		return result;
	}

	/** Lets the main thread run its queue until the condition holds (15 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screen that the app asked to open next, or null. */
	public static Intent nextScreen() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the app to open a screen of that class, and opens it. */
	public static <T extends Activity> T open(Class<T> screen) {
		final Intent[] next = new Intent[1];
		waitFor(screen.getSimpleName() + " to open", () -> (next[0] = nextScreen()) != null);
		if (!next[0].getComponent().getClassName().equals(screen.getName())) {
			fail("expected " + screen.getSimpleName() + ", got " + next[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}
}
