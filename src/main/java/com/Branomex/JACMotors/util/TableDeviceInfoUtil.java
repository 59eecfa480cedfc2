package com.Branomex.JACMotors.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import java.util.ArrayList;

/**
 * The stored cameras: one row each, with its name, SSID, Wi-Fi password and file count.
 */
public class TableDeviceInfoUtil {
	private static final String TABLE = "device_info";
	private DBHelper helper;

	public TableDeviceInfoUtil(Context context) {
		helper = new DBHelper(context);
	}

	public void insert(DeviceListViewEntity entity) {
		ContentValues values = new ContentValues();
		values.put("devicename", entity.getDeviceName());
		values.put("ssid", entity.getSSID());
		values.put("password", entity.getPassWord());
		values.put("filenums", entity.getFileNums());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	public ArrayList<DeviceListViewEntity> query() {
		ArrayList<DeviceListViewEntity> list = new ArrayList<DeviceListViewEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			DeviceListViewEntity entity = new DeviceListViewEntity();
			entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			entity.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("devicename")));
			entity.setSSID(cursor.getString(cursor.getColumnIndexOrThrow("ssid")));
			entity.setPassWord(cursor.getString(cursor.getColumnIndexOrThrow("password")));
			entity.setFileNums(cursor.getInt(cursor.getColumnIndexOrThrow("filenums")));
			list.add(entity);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Deletes the rows whose column equals the value. The column is compared as text, so
	 * delete("_id", "3") matches the number 3 and delete("1", "1") matches every row.
	 */
	public void delete(String column, String value) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, "CAST(" + column + " AS TEXT)=?", new String[] { value });
		db.close();
	}

	/**
	 * The camera's Wi-Fi takes the new name, so the stored SSID follows it.
	 */
	public void updateName(String newName, String oldName) {
		ContentValues values = new ContentValues();
		values.put("devicename", newName);
		values.put("ssid", newName);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(TABLE, values, "devicename=?", new String[] { oldName });
		db.close();
	}

	public void updatePwd(String name, String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(TABLE, values, "devicename=?", new String[] { name });
		db.close();
	}
}
