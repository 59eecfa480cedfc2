/*
 * Lets the user choose the device's language from a locale-specific list and sends that choice
 * over HTTP. The intent names the language now in use, and that item starts checked. A tap checks
 * the row at once and converts the row index into the code the request carries. It then starts a
 * worker that sends the request, parses the reply without using it, and finishes the activity.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class DeviceLanguage extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private ListView listView;
	private String currItemStr;
	/**
	 * Lets the worker thread finish this activity.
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
		actionBar.setTitle(context.getResources().getString(R.string.yuyan));
		setContentView(R.layout.graphic_listview);
		Intent it = getIntent();
		// Must be a non-null string under "fenbianlv", because initDataList calls equals on it.
		currItemStr = it.getExtras().getString("fenbianlv");
		// Fills datalist before the adapter that depends on it is created.
		initDataList();
		listView = findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void initDataList() {
		// Country "CN" picks Language_cn, "TW" picks Language_tw, and any other country picks
		// Language. For example, zh_TW shows the _tw list.
		if (getResources().getConfiguration().locale.getCountry().equals("CN"))
			datalist = Commend.Language_cn;
		else if (getResources().getConfiguration().locale.getCountry().equals("TW"))
			datalist = Commend.Language_tw;
		else
			datalist = Commend.Language;
		// Only an exact name match with currItemStr is checked; with none, no row starts selected.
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
		// Clears all flags so the tapped row ends up the only one checked.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		// Uses the row index before it is remapped below, since the mapped code may lie outside
		// the list.
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		adapter.notifyDataSetChanged();
		// map list position to the device's language code
		if (position == 0)
			position = 6;
		else if (position == 1)
			position = 7;
		else if (position == 2)
			position = 0;
		// After remapping, rows 0, 1 and 2 send 6, 7 and 0, and rows 3 and up are sent unchanged,
		// so row 3 still sends 3.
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
			// Appends the mapped code to HttpUtils.SetLanguage; tapping the first row sends 6.
			String xml = HttpUtils.submitGetData(HttpUtils.SetLanguage + position);
			ParseXml parse = new ParseXml();
			// The parsed value is dropped, and the screen closes without checking it.
			parse.readStringXmlOut(xml);
			((Activity) context).finish();
		}
	}
}
