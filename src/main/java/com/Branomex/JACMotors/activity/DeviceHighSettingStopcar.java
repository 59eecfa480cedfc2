/*
 * Presents one-choice options for the parked-car monitoring setting, in a list chosen by locale,
 * and sends the selection to the device. The active option's name comes in through the intent, and
 * the item with that name starts checked. On a tap the check mark moves immediately. A worker
 * thread then requests HttpUtils.setStopCar with the row index, logs the parsed XML value and
 * finishes the activity.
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

public class DeviceHighSettingStopcar extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private ListView listView;
	private String currItemStr;
	/**
	 * Gives the worker thread a handle for finishing this activity.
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
		actionBar.setTitle(context.getResources().getString(R.string.stopcar_jiankong));
		setContentView(R.layout.graphic_listview);
		Intent it = getIntent();
		// Must be a non-null "fenbianlv" string in the intent extras, since initDataList compares
		// it with equals.
		currItemStr = it.getExtras().getString("fenbianlv");
		// Runs ahead of the adapter, which is built from the datalist set here.
		initDataList();
		listView = findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void initDataList() {
		// The locale's country decides the list: "CN" uses HS_StopCarlook_cn, "TW" uses
		// HS_StopCarlook_tw, and anything else uses HS_StopCarlook. A device set to zh_CN thus
		// sees the _cn names.
		if (getResources().getConfiguration().locale.getCountry().equals("CN"))
			datalist = Commend.HS_StopCarlook_cn;
		else if (getResources().getConfiguration().locale.getCountry().equals("TW"))
			datalist = Commend.HS_StopCarlook_tw;
		else
			datalist = Commend.HS_StopCarlook;
		// Marks only items whose name in the selected list equals currItemStr exactly; if none
		// match, nothing starts checked.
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
		// Every flag is cleared before the tapped one is set, leaving one checked row.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		adapter.notifyDataSetChanged();
		// Runs updateStatus as the Runnable of a new Thread so the UI thread never waits on the
		// request.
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
			// The zero-based row index goes on the end of HttpUtils.setStopCar, so the third row
			// sends 2.
			String xml = HttpUtils.submitGetData(HttpUtils.setStopCar + position);
			ParseXml parse = new ParseXml();
			int value = parse.readStringXmlOut(xml);
			// The logged value does not affect the outcome, because the activity finishes next
			// anyway.
			Log.i("SettingValue", value + "");
			((Activity) context).finish();
		}
	}
}
