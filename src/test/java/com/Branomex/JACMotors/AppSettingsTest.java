/*
 * Robolectric tests of MainActivity's settings screens. setUp starts the activity, taps the
 * settings tab and drains the main looper so the fragment change is applied. Each test then taps
 * list rows and checks which fragment is visible and what the action bar title reads. A Phone
 * helper is made before each test and closed after; its fragment lookup and nextScreen give the
 * fragment to check and the next started intent.
 */
package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.Branomex.JACMotors.activity.MainActivity;
import com.Branomex.JACMotors.activity.SplashScreen;
import com.Branomex.JACMotors.fragment.Fragment3;
import com.Branomex.JACMotors.fragment.Fragment4;
import com.Branomex.JACMotors.fragment.Fragment6;
import com.Branomex.JACMotors.util.SDCardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	private Phone phone;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting_layout).performClick();
		// Idles the main looper so the click's pending work runs before a test looks for
		// Fragment3.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private <T extends android.support.v4.app.Fragment> T shown(Class<T> kind) {
		T screen = Phone.fragment(main, kind);
		// Fails with the fragment's class name when it is absent or not visible.
		assertTrue(kind.getSimpleName() + " is not shown", screen != null && screen.isVisible());
		return screen;
	}

	private void tapRow(android.support.v4.app.Fragment screen, int row) {
		((ListView) screen.getView()).performItemClick(null, row, row);
		// Runs the work posted by the click so the next screen is in place.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storageRowShowsThePhonesStorageAndUpComesBack() {
		// Row 0 of the settings list opens the storage screen, Fragment4.
		tapRow(shown(Fragment3.class), 0);
		String text = ((TextView) shown(Fragment4.class).getView()).getText().toString();
		assertEquals(main.getString(R.string.title_cuncu), main.getActionBar().getTitle());
		assertTrue(text, text.contains("Card total: " + SDCardUtil.getSdCount(main)));
		assertTrue(text, text.contains(main.getString(R.string.card_free) + SDCardUtil.getSdFree(main)));
		assertTrue(text, text.contains(main.getString(R.string.phone_free) + SDCardUtil.getMemFree(main)));

		// Acts as a tap on the action bar's up button.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		shadowOf(Looper.getMainLooper()).idle();
		shown(Fragment3.class);
		assertEquals(main.getString(R.string.title_Setting), main.getActionBar().getTitle());
	}

	@Test
	public void languageTapRestartsTheApp() {
		// Row 1 of the settings list opens the language screen, Fragment6.
		tapRow(shown(Fragment3.class), 1);
		assertEquals(main.getString(R.string.title_language), main.getActionBar().getTitle());
		// A tap on row 0 is expected to start SplashScreen and finish MainActivity.
		tapRow(shown(Fragment6.class), 0);
		Intent restart = Phone.nextScreen();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
