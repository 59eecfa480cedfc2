package com.Branomex.JACMotors.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the camera's clock to the phone's: the date as yyyy-MM-dd, then the time as HH:mm:ss.
 */
public class SynDateAndTimeThread extends Thread {
	@Override
	public void run() {
		Date now = new Date();
		HttpUtils.submitGetData(HttpUtils.SetDate + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
		HttpUtils.submitGetData(HttpUtils.SetTime + new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
	}
}
