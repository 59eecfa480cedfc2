/*
 * The app settings tab: a list of two rows whose taps post message codes to the handler
 * MainActivity passes in.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Branomex.JACMotors.R;

/**
 * The app's settings tab: the phone's storage (posts 4 to MainActivity) and the app's language
 * (posts 6).
 */
public class Fragment3 extends Fragment {
	/**
	 * Set only by the one-argument constructor; a fragment re-created through the empty one has
	 * none.
	 */
	private Handler mainActivityHandler;

	public Fragment3() {
	}

	@SuppressLint("ValidFragment")
	public Fragment3(Handler handler) {
		mainActivityHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list view is built in code, so no layout file backs this tab.
		ListView listView = new ListView(inflater.getContext());
		String[] rows = { getString(R.string.title_cuncu), getString(R.string.title_language) };
		listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 (storage) posts 4 and row 1 (language) posts 6.
				mainActivityHandler.sendEmptyMessage(position == 0 ? 4 : 6);
			}
		});
		return listView;
	}
}
