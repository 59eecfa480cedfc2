/*
 * Shows the phone's storage figures as one text block, read once when the view is created.
 */
package com.Branomex.JACMotors.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.SDCardUtil;

/**
 * The phone's storage: the card's total, used and free space, and the phone's free memory.
 */
public class Fragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(inflater.getContext());
		// 16dp in pixels: a density of 2.0 gives 32 px on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		// The size is in sp, so it follows the user's font scale.
		text.setTextSize(16);
		text.setLineSpacing(0, 1.5f);
		// Each figure comes from SDCardUtil when the view is built and is not refreshed until the
		// view is built again.
		text.setText(getString(R.string.card_total) + SDCardUtil.getSdCount(getActivity()) + "\n"
				+ getString(R.string.card_used) + SDCardUtil.getSdUsed(getActivity()) + "\n"
				+ getString(R.string.card_free) + SDCardUtil.getSdFree(getActivity()) + "\n"
				+ getString(R.string.phone_free) + SDCardUtil.getMemFree(getActivity()));
		return text;
	}
}
