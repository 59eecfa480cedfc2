package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Branomex.JACMotors.activity.SplashScreen;
import com.Branomex.JACMotors.activity.TutorialActivity;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void firstRunOnTheCameraWifiStoresItAndOpensTheTutorial() {
		Phone.joinWifi("JACMotors-CAM");
		Robolectric.buildActivity(SplashScreen.class).setup();
		Phone.open(TutorialActivity.class);
		assertEquals("JACMotors-CAM", new TableDeviceInfoUtil(Phone.app()).query().get(0).getSSID());
	}
}
