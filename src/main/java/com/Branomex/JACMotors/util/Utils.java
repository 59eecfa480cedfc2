package com.Branomex.JACMotors.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.Branomex.JACMotors.R;

import java.util.List;

/**
 * State of the phone's link to the camera, and small helpers shared by the screens.
 */
public class Utils {

	/** The network the phone had joined at launch; -99999999 means none. */
	public static int connectId = -99999999;
	public static String connectSSID;
	/** Set once a camera answered on the joined Wi-Fi. */
	public static boolean isDeviceConnect = false;

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks whether to stop the downloads under way; confirm runs the listener.
	 */
	public static void alertDownloadingDialog(Context context, DialogInterface.OnClickListener confirm) {
		new AlertDialog.Builder(context)
				.setMessage(context.getResources().getString(R.string.stop_downloads))
				.setPositiveButton(context.getResources().getString(R.string.cancer), null)
				.setNegativeButton(context.getResources().getString(R.string.confirm), confirm)
				.show();
	}
}
