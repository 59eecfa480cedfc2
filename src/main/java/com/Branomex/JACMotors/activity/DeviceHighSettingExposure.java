/*
 * Shows a one-choice list of exposure options and sends the tapped choice to the device. onCreate
 * reads the active option's name from the launching intent and marks the matching entry in
 * Commend.HS_Exposure. It then binds that list to the ListView. A tap moves the check mark at
 * once, and a background updateStatus then sends the row index over HTTP, logs the parsed reply
 * and closes the screen.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.adapter.GraphicListAdapter;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceHighSettingExposure extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private ListView listView;
	private String currItemStr;
	/**
	 * Kept so the worker thread can reach this activity and finish it.
	 */
	private Context context;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		ActionBar actionBar = getActionBar();
		Resources resource = getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);			//actionbar添加返回键
		actionBar.setDisplayShowHomeEnabled(false);
		Drawable drawable = resource.getDrawable(R.drawable.actionBarColor);
		actionBar.setBackgroundDrawable(drawable);				//action bar 背景色  
		actionBar.setTitle(context.getResources().getString(R.string.puguang_buchang	));
		setContentView(R.layout.graphic_listview);
		Intent it = getIntent();
		// The launching intent must carry extras with a "fenbianlv" string, because initDataList
		// calls equals on it.
		currItemStr = it.getExtras().getString("fenbianlv");
		// Must run before the adapter is built, since datalist is only assigned inside it.
		initDataList();
		listView = findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context,datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * datalist is Commend's list itself, not a copy, so selection flags set here stay on those
	 * shared items. Every item whose name equals currItemStr is marked, and every other cleared.
	 */
	public void initDataList() {
		datalist = Commend.HS_Exposure;
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			item.setSelect(currItemStr.equals(item.getName()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every flag first leaves exactly one item selected after a tap, even if
		// initDataList marked none.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		// Redraws the rows so the new check mark shows before the network call returns.
		adapter.notifyDataSetChanged();
		// updateStatus is a Thread used here only as the Runnable of a new Thread, which keeps the
		// HTTP call off the UI thread.
		new Thread(new updateStatus(position)).start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	class updateStatus extends Thread {
		int position;
		
		public updateStatus(int position) {
			this.position = position;
		}
		@Override
		public void run() {
			// The zero-based row index is appended to HttpUtils.setExposure, so tapping the third
			// row sends 2.
			String xml = HttpUtils.submitGetData(HttpUtils.setExposure + position);
			ParseXml parse = new ParseXml();
			int value = parse.readStringXmlOut(xml);
			// The parsed reply is only logged, and the screen closes whatever it holds.
			Log.i("SettingValue", value + "");
			((Activity) context).finish();
		}
	}
}
