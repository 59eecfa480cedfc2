/*
 * Adapts a setting's options into checkable rows, each showing the option's name and marked when
 * the option is selected.
 */
package com.Branomex.JACMotors.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.vo.GraphicItem;

import java.util.List;

/**
 * The options of a camera setting, the selected one marked.
 */
public class GraphicListAdapter extends ArrayAdapter<GraphicItem> {

	public GraphicListAdapter(Context context, List<GraphicItem> list) {
		super(context, R.layout.graphic_listitem, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a CheckedTextView; super fills it with the item's toString,
		// and that text is replaced next.
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		// Set on every call, because recycled rows keep the previous option's mark.
		row.setChecked(getItem(position).isSelect());
		return row;
	}
}
