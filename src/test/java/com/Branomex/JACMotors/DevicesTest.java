/*
 * Robolectric tests of the main screen's device list (Fragment1), the add and search flow, live
 * view, camera messages handled by SocketService, and the back-key exit. setUp only builds a
 * Phone, so each test chooses for itself which cameras are stored and which networks are joined;
 * those choices decide which rows are online. Screens are followed through the next started
 * intent, through waitForScreen where the start is asynchronous, or through Phone.open. The static
 * SocketService flags and Utils.connectId are shared between tests, so tests that change them set
 * or restore them.
 */
package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Branomex.JACMotors.activity.DeviceSearchActivity;
import com.Branomex.JACMotors.activity.DeviceSettingActivity;
import com.Branomex.JACMotors.activity.DownLoadFileActivity;
import com.Branomex.JACMotors.activity.MainActivity;
import com.Branomex.JACMotors.activity.PlayerActivity;
import com.Branomex.JACMotors.activity.StartupActivity;
import com.Branomex.JACMotors.fragment.Fragment1;
import com.Branomex.JACMotors.service.SocketService;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	private Phone phone;
	private TableDeviceInfoUtil devices;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		devices = new TableDeviceInfoUtil(Phone.app());
	}

	@After
	public void tearDown() {
		// The stop flag is static, so it is set here after every test and is not cleared before
		// the next one.
		SocketService.stop = true;
		phone.close();
	}

	private static Fragment1 deviceList(MainActivity main) {
		return Phone.fragment(main, Fragment1.class);
	}

	/**
	 * Builds a new row view from the fragment's adapter, so its enabled state reflects the
	 * adapter's data at the time of the call.
	 */
	private static View row(Fragment1 list, int position) {
		return list.adapter.getView(position, null, list.listview);
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * CAM-OFF is stored first, yet the online camera must come first in the list; the offline
	 * row's play and settings buttons are disabled.
	 */
	@Test
	public void listShowsStoredCamerasOnlineFromTheScanAndDisablesOfflineRows() {
		Phone.storeCamera("CAM-OFF");
		Phone.storeCamera(phone.camera.ssid);
		Phone.joinWifi(phone.camera.ssid);
		Fragment1 list = deviceList(main());
		assertEquals(phone.camera.ssid, list.dataList.get(0).getSSID());
		assertTrue(list.dataList.get(0).isOnline());
		assertFalse(list.dataList.get(1).isOnline());
		assertTrue(row(list, 0).findViewById(R.id.play_btn_img).isEnabled());
		assertFalse(row(list, 1).findViewById(R.id.play_btn_img).isEnabled());
		assertFalse(row(list, 1).findViewById(R.id.setting_btn_img).isEnabled());
	}

	@Test
	public void rowButtonsOnTheCameraWifiOpenLiveViewSettingsAndFiles() {
		Phone.storeCamera(phone.camera.ssid);
		Phone.joinWifi(phone.camera.ssid);
		MainActivity main = main();
		// Building the main screen while joined to a stored camera must by itself open live view,
		// before any tap.
		Phone.open(PlayerActivity.class);
		Fragment1 list = deviceList(main);

		row(list, 0).findViewById(R.id.play_btn_img).performClick();
		Phone.open(PlayerActivity.class);

		// Recording is on when settings are opened: the intent must carry isRecord true, and
		// recording must be turned off.
		phone.camera.recording = true;
		row(list, 0).findViewById(R.id.setting_btn_img).performClick();
		Intent settings = waitForScreen(DeviceSettingActivity.class);
		assertTrue(settings.getBooleanExtra("isRecord", false));
		assertEquals(phone.camera.ssid, settings.getStringExtra("divicename"));
		assertFalse(phone.camera.recording);

		row(list, 0).findViewById(R.id.download_btn_img).performClick();
		// Recording is already off by now, so the files screen gets isRecord false, and the SSID
		// comes with its quotes under "currSSIDddd".
		Intent files = waitForScreen(DownLoadFileActivity.class);
		assertFalse(files.getBooleanExtra("isRecord", false));
		assertEquals("\"" + phone.camera.ssid + "\"", files.getStringExtra("currSSIDddd"));
	}

	/**
	 * Native graphics are needed so the button pictures are really drawn and their pixels can be
	 * read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowButtonsShowTheirWordsWhichTapThemAndOfflineOnesLookGrey() {
		Phone.storeCamera("CAM-OFF");
		Phone.storeCamera(phone.camera.ssid);
		Phone.joinWifi(phone.camera.ssid);
		Fragment1 list = deviceList(main());
		Phone.open(PlayerActivity.class);
		// List children sit one position after dataList: child 1 is the online camera and child 2
		// the offline one.
		ImageView online = list.listview.getChildAt(1).findViewById(R.id.play_btn_img);
		// An offline button must be drawn in the opaque grey 0xFFBDBDBD at its centre, and the
		// online one must not be.
		assertEquals(0xFFBDBDBD, centre(list.listview.getChildAt(2).findViewById(R.id.play_btn_img)));
		assertNotEquals(0xFFBDBDBD, centre(online));

		ViewGroup button = (ViewGroup) online.getParent();
		TextView word = (TextView) button.getChildAt(1);
		assertEquals("Play", word.getText().toString());
		// Touches the centre of the label below the picture, inside the button group, so a tap on
		// the word alone must open live view.
		float x = word.getX() + word.getWidth() / 2f, y = word.getY() + word.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		Phone.open(PlayerActivity.class);
	}

	/** The colour at the centre of the button's picture, as drawn. */
	private static int centre(ImageView button) {
		// The bitmap matches the view's size, so the whole picture is drawn into it.
		Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(drawn));
		// Takes the middle of the width and half the height above the bottom padding, for example
		// y 40 for a view 100 high with 20 of bottom padding.
		return drawn.getPixel(button.getWidth() / 2, (button.getHeight() - button.getPaddingBottom()) / 2);
	}

	private static Intent waitForScreen(Class<?> screen) {
		// A one-element array lets the lambda keep the intent it found.
		final Intent[] next = new Intent[1];
		Phone.waitFor(screen.getSimpleName(), () -> (next[0] = Phone.nextScreen()) != null);
		// Fails if the first started screen found is a different one.
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void rowButtonsOffTheCameraWifiAskToSetTheWifi() {
		Phone.storeCamera(phone.camera.ssid);
		// The camera is listed while the phone stays on HomeNet, so the row counts as online; the
		// refresh test shows the same setup as online.
		Phone.joinWifi("HomeNet", phone.camera.ssid);
		Fragment1 list = deviceList(main());
		row(list, 0).findViewById(R.id.play_btn_img).performClick();
		Phone.waitFor("the toast", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(Phone.app().getString(R.string.please_settingWiFi),
				Phone.toast());
	}

	@Test
	public void deleteAsksThenRemovesTheRowAndTheStoredCamera() {
		Phone.storeCamera("CAM-A");
		Phone.storeCamera("CAM-B");
		Fragment1 list = deviceList(main());
		// The first row's delete needs a confirmation; after it both the list and the table must
		// hold only CAM-B.
		row(list, 0).findViewById(R.id.delete_btn_img).performClick();
		Phone.confirm();
		assertEquals(1, list.dataList.size());
		assertEquals("CAM-B", devices.query().get(0).getSSID());
		assertEquals(1, devices.query().size());
	}

	@Test
	public void pullToRefreshRescansTheList() {
		Phone.storeCamera(phone.camera.ssid);
		Fragment1 list = deviceList(main());
		// The stored camera starts offline because nothing has been joined yet.
		assertFalse(list.dataList.get(0).isOnline());
		Phone.joinWifi("HomeNet", phone.camera.ssid);
		list.onRefresh();
		Phone.waitFor("the refresh", () -> list.dataList.get(0).isOnline());
	}

	@Test
	public void addingTheJoinedCameraStoresItAndOpensLiveView() {
		MainActivity main = main();
		Phone.joinWifi(phone.camera.ssid);
		// With the camera's Wi-Fi joined, adding stores that camera without any search and opens
		// live view.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_device_add));
		Phone.open(PlayerActivity.class);
		assertEquals(phone.camera.ssid, devices.query().get(0).getSSID());
		assertEquals(1, deviceList(main).dataList.size());
	}

	@Test
	public void addingWithNoCameraOffersTheSearchWhichJoinsStoresAndSyncsTheClock() throws Exception {
		// The camera is stopped before the main screen exists, so adding finds no camera and
		// starts the search for a result instead.
		phone.camera.stop();
		MainActivity main = main();
		Phone.joinWifi("HomeNet", "Neighbour", phone.camera.ssid);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_device_add));
		Phone.waitFor("the search", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(devices.query().isEmpty());
		// The camera is restarted only after the search was started, and nothing may have been
		// stored before that.
		phone.restartCamera();

		DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class, next).setup().get();
		// All three joined networks must be listed; position 2 is the camera.
		Phone.waitFor("the scan", () -> ((ListView) search.findViewById(R.id.devs_list)).getAdapter().getCount() == 3);
		ListView found = search.findViewById(R.id.devs_list);
		RoboMenu menu = new RoboMenu(search);
		search.onCreateOptionsMenu(menu);
		assertEquals("Refresh", menu.findItem(R.id.refresh_menu).getTitle().toString());
		found.performItemClick(null, 2, 2);
		assertEquals(phone.camera.ssid, search.textView1.getText().toString());

		// Confirming with no password must be refused with a toast.
		search.findViewById(R.id.confirm_button).performClick();
		assertEquals(Phone.app().getString(R.string.please_enter_password),
				Phone.toast());

		search.editText.setText("12345678");
		search.findViewById(R.id.confirm_button).performClick();
		// A correct password adds the camera network, quoted, as the first configured network.
		assertEquals("\"" + phone.camera.ssid + "\"", Phone.wifi().getConfiguredNetworks().get(0).SSID);
		Phone.joinWifi(phone.camera.ssid);
		Phone.waitFor("the result", () -> search.isFinishing());
		assertEquals(10439581, shadowOf(search).getResultCode());

		// Passing the search's result back to the main screen must store the password, open live
		// view and set the camera's clock to a date of the form yyyy-mm-dd.
		shadowOf(main).receiveResult(next, 10439581, shadowOf(search).getResultIntent());
		assertEquals("12345678", devices.query().get(0).getPassWord());
		Phone.open(PlayerActivity.class);
		Phone.waitFor("the clock sync", () -> phone.camera.time != null);
		assertTrue(phone.camera.date.matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void searchWithNoCameraPickedOrAFailedJoinSaysSo() {
		Phone.joinWifi("HomeNet");
		phone.camera.stop();
		// No camera is stopped here to be found, and the phone is on HomeNet, so nothing is picked
		// when confirm is first pressed.
		DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
		search.findViewById(R.id.confirm_button).performClick();
		assertEquals(Phone.app().getString(R.string.please_select_device),
				Phone.toast());

		// A name typed by hand that the camera doesn't answer for must show a Wi-Fi settings
		// dialog, keep the screen open and then toast wifi_init_fail.
		search.textView1.setText("OtherCam");
		search.editText.setText("12345678");
		search.findViewById(R.id.confirm_button).performClick();
		Phone.joinWifi("OtherCam");
		Phone.waitFor("the Wi-Fi settings prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(search.isFinishing());
		// Checked both times a join is expected to fail.
		BooleanSupplier failed = () -> ShadowToast.shownToastCount() > 0
				&& Phone.app().getString(R.string.wifi_init_fail).equals(Phone.toast());
		Phone.waitFor("the failed join", failed);

		// A known camera name skips the 3039 check; a camera that never answers 8002 fails the join.
		ShadowToast.reset();
		// Toasts were reset just before this, so failed cannot be satisfied by the earlier
		// wifi_init_fail toast.
		search.textView1.setText("LLD");
		search.editText.setText("12345678");
		search.findViewById(R.id.confirm_button).performClick();
		Phone.joinWifi("LLD");
		Phone.waitFor("the failed join", failed);
		assertFalse(search.isFinishing());
	}

	@Test
	public void liveViewPlaysTheCameraStreamAndStartupOpensIt() {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		// Live view's first content child is a VideoView that must point at the camera's local
		// RTSP stream.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("rtsp://127.0.0.1/live", shadowOf(video).getVideoURIString());
		// The startup screen must also lead on to live view.
		Robolectric.buildActivity(StartupActivity.class).setup();
		Phone.open(PlayerActivity.class);
	}

	@Test
	public void cameraMessagesStartAndStopRecordingUnlessHidden() throws Exception {
		Phone.storeCamera(phone.camera.ssid);
		Phone.joinWifi(phone.camera.ssid);
		MainActivity main = main();
		// Building the main screen on the camera's Wi-Fi must start SocketService; the test builds
		// the service from that same intent.
		Intent started = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
		ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
		Phone.waitFor("the connection", phone.camera::hasClient);

		// Message 1 must start recording and message 2 must stop it.
		phone.camera.push(1);
		Phone.waitFor("recording started", () -> phone.camera.recording);
		phone.camera.push(2);
		Phone.waitFor("recording stopped", () -> !phone.camera.recording);

		// While isHidden is set, message 1 must be ignored. Nothing can be waited on, so the test
		// sleeps, runs the main looper's pending work and then checks that recording stayed off.
		SocketService.isHidden = true;
		phone.camera.push(1);
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(phone.camera.recording);
		// Reset because the flag is static and would carry into other tests.
		SocketService.isHidden = false;
		service.destroy();
	}

	@Test
	public void backOnceToastsAndBackTwiceLeavesClearsAndExits() {
		Phone.storeCamera(phone.camera.ssid);
		Phone.joinWifi(phone.camera.ssid);
		// This network id must be re-enabled on exit.
		Utils.connectId = 3;
		MainActivity main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press must keep the stored cameras.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, devices.query().size());
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission but throws on exit, so System.exit turns into an
		// exception carrying its status, here 0. The previous manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// On exit the service must be told to stop and be stopped, network 3 re-enabled and the
		// stored cameras cleared.
		assertTrue(SocketService.stop);
		assertEquals(SocketService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(Integer.valueOf(3), shadowOf(Phone.wifi()).getLastEnabledNetwork().first);
		assertTrue(devices.query().isEmpty());
	}
}
