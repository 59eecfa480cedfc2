/*
 * Robolectric tests that drive the camera settings screens and check the result both on the camera
 * held by Phone and in the stored device table. Each test gets a new Phone whose camera is stored
 * and whose Wi-Fi is joined before any screen is built, and that Phone is closed afterwards. Most
 * tests follow the same path. They build DeviceSettingActivity through settings(), tap a row of
 * its list, take the next started intent, build the screen it names and act on that screen. They
 * then read back the camera's fields, the table rows and the result code.
 */
package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.Branomex.JACMotors.activity.DeviceHighSettingExposure;
import com.Branomex.JACMotors.activity.DeviceHighSettingFrequency;
import com.Branomex.JACMotors.activity.DeviceHighSettingGsensor;
import com.Branomex.JACMotors.activity.DeviceHighSettingStopcar;
import com.Branomex.JACMotors.activity.DeviceHighSettingTV;
import com.Branomex.JACMotors.activity.DeviceLanguage;
import com.Branomex.JACMotors.activity.DeviceSettingActivity;
import com.Branomex.JACMotors.activity.DeviceSettingNameActivity;
import com.Branomex.JACMotors.activity.DeviceSettingPwdActivity;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * Created fresh for each test; its camera field is what every assertion here reads back.
	 */
	private Phone phone;
	/**
	 * Reads the stored device rows, so a test can check that a change was saved on the phone and
	 * not only sent to the camera.
	 */
	private TableDeviceInfoUtil devices;

	/**
	 * Every test expects the camera to be both stored and joined; the refused-change test relies
	 * on this stored row keeping its name.
	 */
	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		devices = new TableDeviceInfoUtil(Phone.app());
		Phone.storeCamera(phone.camera.ssid);
		Phone.joinWifi(phone.camera.ssid);
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Each call builds a new settings screen through create, start and resume, so a second call
	 * shows values read afresh. The name goes under "divicename", spelled as this screen reads it.
	 * "isRecord" set to true marks that recording was stopped on the way in.
	 */
	private ActivityController<DeviceSettingActivity> settings(boolean isRecord) {
		Intent intent = new Intent(Phone.app(), DeviceSettingActivity.class);
		intent.putExtra("divicename", phone.camera.ssid);
		intent.putExtra("isRecord", isRecord);
		return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup();
	}

	/**
	 * The settings screen and each option screen use the same list id, so this one lookup finds
	 * rows on both.
	 */
	private static ListView rows(Activity screen) {
		return screen.findViewById(R.id.graphiclistview);
	}

	/** A toast shows only through a looper that runs: the main thread's. */
	private static void assertShownOnTheMainThread(int text) {
		// The text must match first; then the toast's private handler is read by reflection and
		// its looper must be the main one.
		assertEquals(Phone.app().getString(text), Phone.toast());
		Handler handler = ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mHandler");
		assertEquals(Looper.getMainLooper(), handler.getLooper());
	}

	/**
	 * Each table row holds the settings row index, the option screen it must open, the key in the
	 * camera's settings map, the option position to tap and the value the camera must then hold.
	 * For example, row 2 opens the exposure screen, and tapping position 3 must leave key 2005 at
	 * 3. Language is listed twice: tapping 2 must store 0 and tapping 0 must store 6, so the
	 * stored value is not always the tapped position.
	 */
	@Test
	public void eachOptionPickedIsTheCamerasNewValueAndShowsSelectedNextTime() {
		Object[][] screens = { { 2, DeviceHighSettingExposure.class, 2005, 3, 3 },
				{ 3, DeviceHighSettingFrequency.class, 3037, 1, 1 }, { 4, DeviceHighSettingGsensor.class, 2011, 2, 2 },
				{ 5, DeviceHighSettingStopcar.class, 3038, 1, 1 }, { 6, DeviceHighSettingTV.class, 3009, 1, 1 },
				{ 7, DeviceLanguage.class, 3008, 2, 0 }, { 7, DeviceLanguage.class, 3008, 0, 6 } };
		for (Object[] s : screens) {
			int row = (Integer) s[0];
			// A new settings screen for every table row, so one row's change cannot hide behind a
			// list that is already drawn.
			DeviceSettingActivity settings = settings(false).get();
			rows(settings).performItemClick(null, row, row);
			Intent next = Phone.nextScreen();
			assertEquals(((Class<?>) s[1]).getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(((Class<?>) s[1]).asSubclass(Activity.class), next).setup().get();
			int picked = (Integer) s[3];
			// The option's name is read before the tap so it can be matched later against the end
			// of the settings row text.
			String name = ((com.Branomex.JACMotors.vo.GraphicItem) rows(screen).getAdapter().getItem(picked)).getName();
			rows(screen).performItemClick(null, picked, picked);
			// Waits both for the camera to hold the new value and for the option screen to close
			// itself.
			Phone.waitFor("the camera's new value", () -> s[4].equals(phone.camera.settings.get(s[2])) && screen.isFinishing());

			// A newly built settings screen must end that row with ": " and the picked name, which
			// proves the value is read back and not only kept by the old screen.
			String shown = (String) rows(settings(false).get()).getAdapter().getItem(row);
			assertTrue(shown, shown.endsWith(": " + name));
		}
	}

	@Test
	public void renameReachesTheCameraAndTheStoredCamera() {
		ActivityController<DeviceSettingActivity> settings = settings(false);
		rows(settings.get()).performItemClick(null, 0, 0);
		Intent next = Phone.nextScreen();
		// The settings screen passes the name on as "devicename", spelled differently from the
		// "divicename" extra it received itself.
		assertEquals(phone.camera.ssid, next.getStringExtra("devicename"));
		DeviceSettingNameActivity rename = Robolectric.buildActivity(DeviceSettingNameActivity.class, next).setup().get();
		((EditText) rename.findViewById(R.id.edit_name)).setText("");
		// An empty name must be refused with a toast while the screen stays open.
		rename.findViewById(R.id.saveDeviceName).performClick();
		assertEquals(Phone.app().getString(R.string.please_enter_name), Phone.toast());

		((EditText) rename.findViewById(R.id.edit_name)).setText("MyCar");
		rename.findViewById(R.id.saveDeviceName).performClick();
		Phone.waitFor("the rename", () -> rename.isFinishing());
		assertShownOnTheMainThread(R.string.updatesuccess);
		assertEquals("MyCar", phone.camera.ssid);
		// Besides the new name, the camera must have restarted its Wi-Fi.
		assertTrue(phone.camera.wifiRestarted);
		assertEquals("MyCar", devices.query().get(0).getDeviceName());
		// The rename screen must finish with this result code, which the settings screen is then
		// given.
		assertEquals(10439581, shadowOf(rename).getResultCode());

		// Hands the rename's result back to the settings screen and pauses and resumes it, after
		// which row 0 must read the label followed by ": MyCar".
		shadowOf(settings.get()).receiveResult(next, 10439581, new Intent());
		settings.pause().resume();
		assertEquals(Phone.app().getString(R.string.setting_lable_device_name) + ": MyCar", rows(settings.get()).getAdapter().getItem(0));
	}

	@Test
	public void passwordChangeReachesTheCameraAndTheStoredCamera() {
		// Row 1 is the password row.
		rows(settings(false).get()).performItemClick(null, 1, 1);
		Intent next = Phone.nextScreen();
		DeviceSettingPwdActivity screen = Robolectric.buildActivity(DeviceSettingPwdActivity.class, next).setup().get();
		EditText pwd = screen.findViewById(R.id.edit_new_password);
		EditText confirm = screen.findViewById(R.id.edit_confire_password);
		// The refusals come in this order: a matching pair that is too short gets
		// update_password_error2, and a long enough pair that differs gets update_password_error1.
		pwd.setText("short");
		confirm.setText("short");
		screen.findViewById(R.id.saveDevicepwd).performClick();
		assertEquals(Phone.app().getString(R.string.update_password_error2), Phone.toast());
		pwd.setText("newpass123");
		confirm.setText("newpass124");
		screen.findViewById(R.id.saveDevicepwd).performClick();
		assertEquals(Phone.app().getString(R.string.update_password_error1), Phone.toast());

		confirm.setText("newpass123");
		screen.findViewById(R.id.saveDevicepwd).performClick();
		Phone.waitFor("the change", () -> screen.isFinishing());
		assertShownOnTheMainThread(R.string.updatesuccess);
		assertEquals("newpass123", phone.camera.password);
		assertEquals("newpass123", devices.query().get(0).getPassWord());
		// Its own result code, one higher than the rename's.
		assertEquals(10439582, shadowOf(screen).getResultCode());
	}

	@Test
	public void refusedChangesToastTheFailureAndStoreNothing() {
		// The camera is stopped before the rename screen exists, and the screen is built directly
		// with the stored name rather than through the settings screen.
		phone.camera.stop();
		Intent intent = new Intent(Phone.app(), DeviceSettingNameActivity.class);
		intent.putExtra("devicename", "JACMotors-CAM");
		DeviceSettingNameActivity rename = Robolectric.buildActivity(DeviceSettingNameActivity.class, intent).setup().get();
		((EditText) rename.findViewById(R.id.edit_name)).setText("MyCar");
		rename.findViewById(R.id.saveDeviceName).performClick();
		Phone.waitFor("the failure", () -> Phone.app().getString(R.string.updatefaild).equals(Phone.toast()));
		// On failure the screen must stay open, and the stored row must keep its old name.
		assertFalse(rename.isFinishing());
		assertEquals("JACMotors-CAM", devices.query().get(0).getDeviceName());
	}

	@Test
	public void leavingAfterRecordingWasStoppedStartsItAgain() {
		// The screen is built with isRecord true and then taken through pause, stop and destroy;
		// after that the camera must be recording again.
		settings(true).pause().stop().destroy();
		Phone.waitFor("recording again", () -> phone.camera.recording);
	}
}
