/*
 * Lets the user pick one G-sensor option from a list chosen by device locale and sends the pick to
 * the device. onCreate takes the active option's name from the intent and checks the item with
 * that name. It then shows the list. A row tap updates the check marks at once, and a worker
 * thread sends the row index over HTTP, logs the parsed reply and finishes the activity. Selection
 * flags are stored on whichever Commend list was chosen.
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

public class DeviceHighSettingGsensor extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private ListView listView;
	private String currItemStr;
	/**
	 * Used by the worker thread to finish this activity.
	 */
	private Context context;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		Resources resource = getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true); // actionbar添加返回键
		actionBar.setDisplayShowHomeEnabled(false);
		Drawable drawable = resource.getDrawable(R.drawable.actionBarColor);
		actionBar.setBackgroundDrawable(drawable); // action bar 背景色
		actionBar.setTitle(context.getResources().getString(R.string.Gsensor));
		setContentView(R.layout.graphic_listview);
		Intent it = getIntent();
		// initDataList calls equals on this value, so the intent must supply a non-null
		// "fenbianlv" string.
		currItemStr = it.getExtras().getString("fenbianlv");
		// Has to precede adapter creation, which needs the datalist assigned here.
		initDataList();
		listView = findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void initDataList() {
		// Picks the list by the configured country code. "CN" selects HS_Gsensor_cn, "TW" selects
		// HS_Gsensor_tw, and any other country selects HS_Gsensor. For example, a zh_TW locale
		// gets the _tw list.
		if (getResources().getConfiguration().locale.getCountry().equals("CN"))
			datalist = Commend.HS_Gsensor_cn;
		else if (getResources().getConfiguration().locale.getCountry().equals("TW"))
			datalist = Commend.HS_Gsensor_tw;
		else
			datalist = Commend.HS_Gsensor;
		// An item is marked only if its name in the chosen list equals currItemStr exactly; with
		// no match, the list opens with nothing checked.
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
		// Clearing all flags first means exactly one row is checked after any tap.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		adapter.notifyDataSetChanged();
		// The updateStatus instance is run as the Runnable of a separate Thread, so the network
		// wait stays off the UI thread.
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
			// The zero-based row index is appended to HttpUtils.SetGSensor, so tapping the second
			// row sends 1.
			String xml = HttpUtils.submitGetData(HttpUtils.SetGSensor + position);
			ParseXml parse = new ParseXml();
			int value = parse.readStringXmlOut(xml);
			// Only logs the parsed value, then the screen closes regardless of it.
			Log.i("SettingValue", value + "");
			((Activity) context).finish();
		}
	}
}
