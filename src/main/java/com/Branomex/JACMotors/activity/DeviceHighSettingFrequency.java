/*
 * Offers a single-choice list from Commend.HS_Ligntlv for one device setting and pushes the tapped
 * option to the device. The option currently in force arrives by name in the intent and is
 * pre-checked when the screen opens. Tapping a row moves the check mark locally and starts a
 * worker that issues the HTTP request, logs the number parsed from the XML reply and finishes the
 * activity. Because the flags sit on Commend's shared items, the last choice stays marked there
 * after the screen closes.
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

public class DeviceHighSettingFrequency extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private ListView listView;
	private String currItemStr;
	/**
	 * Lets the inner worker close this activity from its own thread.
	 */
	private Context context;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		Resources resource = getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);			//actionbar添加返回键
		actionBar.setDisplayShowHomeEnabled(false);
		Drawable drawable = resource.getDrawable(R.drawable.actionBarColor);
		actionBar.setBackgroundDrawable(drawable);				//action bar 背景色  
		actionBar.setTitle(context.getResources().getString(R.string.lignt_pinglv));
		setContentView(R.layout.graphic_listview);
		Intent it = getIntent();
		// A missing extras bundle or "fenbianlv" value would make initDataList's equals call
		// throw.
		currItemStr = it.getExtras().getString("fenbianlv");
		// Called before the adapter exists because the adapter receives datalist, which is set
		// only here.
		initDataList();
		listView = findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context,datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * datalist refers to Commend's own list, so selection flags written here persist on its items.
	 * Any item named like currItemStr gets marked, and the others cleared.
	 */
	public void initDataList() {
		datalist = Commend.HS_Ligntlv;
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
		// Resetting all flags before setting one guarantees a single checked row, whatever
		// initDataList found.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		// Refreshes the list immediately, ahead of the slower request.
		adapter.notifyDataSetChanged();
		// The updateStatus object serves only as the Runnable of the new Thread, so the blocking
		// request runs off the UI thread.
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
			// Appends the zero-based row index to HttpUtils.setFrequency, so the first row sends
			// 0.
			String xml = HttpUtils.submitGetData(HttpUtils.setFrequency + position);
			ParseXml parse = new ParseXml();
			int value = parse.readStringXmlOut(xml);
			// The reply's value is logged and not checked, and the activity finishes either way.
			Log.i("SettingValue", value + "");
			((Activity) context).finish();
		}
	}
}
