/*
 * Lists the app's languages from R.array.app_languages; a tap posts message 7 with the tapped
 * row's index to MainActivity's handler.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Branomex.JACMotors.R;

/**
 * The languages the app has strings for; a tap posts 7 with the row in arg1, and MainActivity
 * restarts the app in that language.
 */
public class Fragment6 extends Fragment {
	/**
	 * Set only by the one-argument constructor; a fragment re-created through the empty one has
	 * none.
	 */
	private Handler mainActivityHandler;

	public Fragment6() {
	}

	@SuppressLint("ValidFragment")
	public Fragment6(Handler handler) {
		mainActivityHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		// The array's order fixes the index each language is sent as.
		listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.app_languages)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = new Message();
				msg.what = 7;
				// For example, the third row sends arg1 = 2; reordering app_languages changes what
				// each index means.
				msg.arg1 = position;
				mainActivityHandler.sendMessage(msg);
			}
		});
		return listView;
	}
}
