/*
 * Gives a screen's status bar the colour of a colour resource.
 */
package com.Branomex.JACMotors.activity;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/**
 * Colours the status bar of a screen.
 */
public class Statusbar {
	public static void setStatusBarColor(Activity activity, int colorId) {
		// The window paints the status bar's colour only while it draws system bar backgrounds.
		// setStatusBarColor needs API level 21 or later.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
	}
}
