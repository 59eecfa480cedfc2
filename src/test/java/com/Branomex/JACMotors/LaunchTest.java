package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.Branomex.JACMotors.activity.MainActivity;
import com.Branomex.JACMotors.activity.RegisterActivity;
import com.Branomex.JACMotors.activity.SplashScreen;
import com.Branomex.JACMotors.activity.TutorialActivity;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.util.Utils;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * The Robolectric application's default preferences, where these tests expect
	 * pref_previously_started and User_id to appear.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.app());
	}

	@Test
	public void firstRunOnTheCameraWifiStoresItAndOpensTheTutorial() {
		// The phone joins the camera's network before SplashScreen is built, so its first setup
		// already sees that SSID.
		Phone.joinWifi(phone.camera.ssid);
		Robolectric.buildActivity(SplashScreen.class).setup();
		Phone.open(TutorialActivity.class);
		// The first stored row must carry the camera's SSID, and the table has nothing else in it
		// beforehand.
		assertEquals(phone.camera.ssid, new TableDeviceInfoUtil(Phone.app()).query().get(0).getSSID());
		assertTrue(Utils.isDeviceConnect);
	}

	@Test
	public void aStoredCameraWithNoSsidStillLetsTheSplashScreenGoOn() {
		// This row gets a name but its SSID is never set, and the splash screen must still go on
		// to the tutorial.
		DeviceListViewEntity unnamed = new DeviceListViewEntity();
		unnamed.setDeviceName("Old");
		new TableDeviceInfoUtil(Phone.app()).insert(unnamed);
		Phone.joinWifi(phone.camera.ssid);
		Robolectric.buildActivity(SplashScreen.class).setup();
		Phone.open(TutorialActivity.class);
	}

	@Test
	public void signedUpOnAnotherNetworkOpensTheMainScreenWithNothingStored() {
		phone.camera.stop();
		// commit writes synchronously, so the flag is in place before SplashScreen reads it.
		prefs().edit().putBoolean("pref_previously_started", true).commit();
		Phone.joinWifi("HomeNet");
		Robolectric.buildActivity(SplashScreen.class).setup();
		Phone.open(MainActivity.class);
		assertTrue(new TableDeviceInfoUtil(Phone.app()).query().isEmpty());
	}

	private static RegisterActivity registerFromTutorial() {
		// The tutorial is built first because the accepted case asserts that
		// TutorialActivity.tutorialact finishes.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		tutorial.findViewById(R.id.tutorial_signup).performClick();
		return Phone.open(RegisterActivity.class);
	}

	private static void fill(RegisterActivity screen, String email, String pass, String confirm) {
		((EditText) screen.findViewById(R.id.name)).setText("Ana");
		((EditText) screen.findViewById(R.id.surname)).setText("Silva");
		((EditText) screen.findViewById(R.id.email)).setText(email);
		((EditText) screen.findViewById(R.id.pass)).setText(pass);
		((EditText) screen.findViewById(R.id.confirmpass)).setText(confirm);
		// Local refusals toast before this click returns, as localChecksStopTheRequest reads the
		// toast without waiting; an accepted form is sent on ANRequest's own thread.
		screen.findViewById(R.id.enter).performClick();
	}

	@Test
	public void signUpAcceptedStoresTheUserAndOpensTheMainScreen() {
		RegisterActivity screen = registerFromTutorial();
		fill(screen, "ana@example.com", "Secret1!", "Secret1!");
		// Waiting for MainActivity covers the whole round trip, because the reply is posted to the
		// main looper that Phone.waitFor idles.
		Phone.open(MainActivity.class);
		assertTrue(prefs().getBoolean("pref_previously_started", false));
		assertEquals("1", prefs().getString("User_id", null));
		assertTrue(screen.isFinishing());
		assertTrue(TutorialActivity.tutorialact.isFinishing());
	}

	@Test
	public void signUpRefusedToastsTheServersTextAndStoresNothing() {
		phone.account.users.put("ana@example.com", "9");
		RegisterActivity screen = registerFromTutorial();
		fill(screen, "ana@example.com", "Secret1!", "Secret1!");
		// The reply comes asynchronously, so the latest toast stays null until it is handled on
		// the main looper.
		Phone.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("E-mail already signed up!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("User_id"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void localChecksStopTheRequest() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(screen, "", "Secret1!", "Secret1!");
		// Each fill rewrites all five fields, so each case differs only in the field under test.
		// The empty e-mail case gives the missing-fields toast.
		assertEquals("Os campos obrigatórios estão faltando ....", ShadowToast.getTextOfLatestToast());
		fill(screen, "ana@example", "Secret1!", "Secret1!");
		assertEquals("E-mail inválido ....", ShadowToast.getTextOfLatestToast());
		fill(screen, "ana@example.com", "Secret1!", "Secret2!");
		assertEquals("As duas senhas não combinam!", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.account.users.isEmpty());

		assertTrue(RegisterActivity.isEmailValid("a.b-c@mail.example.org"));
		assertTrue(RegisterActivity.isEmailValid("ana+car@mail.example.online"));
		assertFalse(RegisterActivity.isEmailValid("a@b.c"));
		// "Ab1!" fails without its toast being checked. "abcdefg1" has no capital letter,
		// "Abcdefgh1" has no special character, and "Abcdefg1!" has all of them.
		assertFalse(RegisterActivity.isPasswordValid(screen, "Ab1!"));
		assertFalse(RegisterActivity.isPasswordValid(screen, "abcdefg1"));
		assertEquals("A senha deve conter caracteres em maiúsculas", ShadowToast.getTextOfLatestToast());
		assertFalse(RegisterActivity.isPasswordValid(screen, "Abcdefgh1"));
		assertEquals("A senha deve conter caracteres especiais", ShadowToast.getTextOfLatestToast());
		assertTrue(RegisterActivity.isPasswordValid(screen, "Abcdefg1!"));
	}

	@Test
	public void eyeIconsShowAndHideEachPassword() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText pass = screen.findViewById(R.id.pass);
		EditText confirm = screen.findViewById(R.id.confirmpass);
		// Each eye icon toggles only its own field: a first click on imageView11 unmasks pass, a
		// second masks it again, and confirm stays masked until imageView12 is clicked.
		screen.findViewById(R.id.imageView11).performClick();
		assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertTrue(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
		screen.findViewById(R.id.imageView11).performClick();
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		screen.findViewById(R.id.imageView12).performClick();
		assertFalse(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void modelPickerPutsThePickedModelInTheField() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		screen.findViewById(R.id.model).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.RadioButton) dialog.findViewById(R.id.model_t40)).setChecked(true);
		// Checking the radio button fills the field right away, before the dialog closes.
		assertEquals("T40", ((EditText) screen.findViewById(R.id.model)).getText().toString());
		// Advancing the paused main looper one second runs the delayed work that dismisses the
		// dialog.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
	}
}
