/*
 * Runs the app with no assertions. Each activity that opens is built from the intent the previous
 * one started, and its visible texts are gathered by walking its views depth-first. The last
 * screen is drawn in native graphics mode and written out as a PNG.
 */
package com.Branomex.JACMotors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Branomex.JACMotors.activity.SplashScreen;
import com.Branomex.JACMotors.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the app in its host, Robolectric, from SplashScreen on a phone joined to the
 * stand-in camera's Wi-Fi. Each screen that opens is printed with its texts; the run ends on the
 * first screen that waits for the user, whose picture goes to target/start-screen.png.
 * recordStatus runs HttpUtils.main against the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void app() throws Exception {
		Phone phone = new Phone();
		Phone.joinWifi(phone.camera.ssid);
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		while (true) {
			print(screen);
			Intent next = null;
			// Five seconds with no new intent counts as a screen waiting for the user, and unlike
			// Phone.waitFor this ends the loop instead of failing.
			long end = System.currentTimeMillis() + 5000;
			while (next == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				next = Phone.nextScreen();
				Thread.sleep(20);
			}
			if (next == null) {
				break;
			}
			// The class is resolved from the intent's component, and the intent is passed in so
			// the screen gets its extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		View window = screen.getWindow().getDecorView();
		// Uses the decor view's size after setup; FileOutputStream throws if the target folder is
		// missing.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("waits for the user; its picture: target/start-screen.png");
		phone.close();
	}

	@Test
	public void recordStatus() throws Exception {
		Phone phone = new Phone();
		HttpUtils.main(new String[0]);
		phone.close();
	}

	private static void print(Activity screen) {
		// Idling first lets pending posts update the views before their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		texts(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + " " + texts);
	}

	private static void texts(View view, List<String> texts) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
