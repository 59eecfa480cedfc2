package com.Branomex.JACMotors.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera files saved on the phone: the card's name, time and size of each, the local file
 * name, and whether the one-key sync fetched it. A file is known by its name joined to its time.
 */
public class TableDownloadFileInfoUtil {
	private static final String TABLE = "download_file";
	private DBHelper helper;

	public TableDownloadFileInfoUtil(Context context) {
		helper = new DBHelper(context);
	}

	public void insert(String name, String time, String size, String localname) {
		insert(name, time, size, localname, 0);
	}

	public void insertOnKeyDownloadFile(String name, String time, String size, String localname) {
		insert(name, time, size, localname, 1);
	}

	private void insert(String name, String time, String size, String localname, int onekey) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("time", time);
		values.put("size", size);
		values.put("localname", localname);
		values.put("onekey", onekey);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/** name + time of every saved file. */
	public List<String> query() {
		return queryKeys(null, null);
	}

	/** name + time of the files the one-key sync saved. */
	public List<String> queryOneKey() {
		return queryKeys("onekey=?", new String[] { "1" });
	}

	private List<String> queryKeys(String selection, String[] args) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "name", "time" }, selection, args, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0) + cursor.getString(1));
		}
		cursor.close();
		db.close();
		return list;
	}

	public String queryLocalName(String name, String time) {
		String localname = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "localname" }, "name=? AND time=?",
				new String[] { name, time }, null, null, null);
		if (cursor.moveToFirst()) {
			localname = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return localname;
	}

	public void delete(String column, String value) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, "CAST(" + column + " AS TEXT)=?", new String[] { value });
		db.close();
	}
}
