/*
 * Adapts the found networks into checkable rows, each showing the network's SSID and marked when
 * its isSelect flag is set.
 */
package com.Branomex.JACMotors.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.vo.DeviceSearchEntity;

import java.util.List;

/**
 * The networks that DeviceSearchActivity found, the one picked marked.
 */
public class DeviceSearchListAdapter extends ArrayAdapter<DeviceSearchEntity> {

	public DeviceSearchListAdapter(Context context, List<DeviceSearchEntity> list) {
		super(context, R.layout.graphic_listitem, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a CheckedTextView. The text super sets from toString is
		// replaced on the next line.
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).SSID);
		// Set on every call, because a recycled row keeps the previous item's mark.
		row.setChecked(getItem(position).isSelect);
		return row;
	}
}
