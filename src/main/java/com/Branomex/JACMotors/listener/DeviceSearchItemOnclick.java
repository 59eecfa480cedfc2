/*
 * Passes the index of a tapped network row to DeviceSearchActivity.ListItemChange.
 */
package com.Branomex.JACMotors.listener;

import android.view.View;
import android.widget.AdapterView;

import com.Branomex.JACMotors.activity.DeviceSearchActivity;

/**
 * A tap on a found network picks it in DeviceSearchActivity.
 */
public class DeviceSearchItemOnclick implements AdapterView.OnItemClickListener {
	private DeviceSearchActivity activity;

	public DeviceSearchItemOnclick(DeviceSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position is passed; the row id is ignored.
		activity.ListItemChange(position);
	}
}
