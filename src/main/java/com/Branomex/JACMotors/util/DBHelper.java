/*
 * Opens or creates the app's SQLite file with two tables: the stored cameras and the files saved
 * from a camera.
 */
package com.Branomex.JACMotors.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the stored cameras (TableDeviceInfoUtil) and the saved camera files
 * (TableDownloadFileInfoUtil).
 */
class DBHelper extends SQLiteOpenHelper {

	DBHelper(Context context) {
		// Version 1, and onUpgrade does nothing, so raising the version changes no tables.
		super(context, "jacmotors.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. AUTOINCREMENT keeps ids of deleted
		// rows from being reused.
		db.execSQL("CREATE TABLE device_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " devicename TEXT, ssid TEXT, password TEXT, filenums INTEGER)");
		db.execSQL("CREATE TABLE download_file (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, time TEXT, size TEXT, localname TEXT, onekey INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
