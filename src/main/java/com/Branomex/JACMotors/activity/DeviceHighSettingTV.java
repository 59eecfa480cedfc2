/*
 * Lists the TV output options from Commend.HS_TVtype and sends the one the user taps to the
 * device. onCreate gets the active option's name from the intent, checks the matching item and
 * binds the list to the view. A tap updates the check marks straight away. A worker thread then
 * makes the HTTP request with the row index, logs the number read from the XML reply and closes
 * the activity. The flags persist on the shared Commend items.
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

public class DeviceHighSettingTV extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<GraphicItem> datalist;
	private GraphicListAdapter adapter;
	private ListView listView;
	private String currItemStr;
	/**
	 * Referenced by the worker thread to finish this activity off the UI thread.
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
		actionBar.setTitle(context.getResources().getString(R.string.tv_zhishi));
		setContentView(R.layout.graphic_listview);
		Intent it = getIntent();
		// initDataList calls equals on this, so "fenbianlv" must be present and non-null in the
		// intent extras.
		currItemStr = it.getExtras().getString("fenbianlv");
		// Precedes the adapter because the adapter is constructed with the datalist this assigns.
		initDataList();
		listView = findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context,datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * This is Commend's list itself, so selection flags set here stay on those items. Each item
	 * whose name equals currItemStr is marked, and every other one cleared.
	 */
	public void initDataList() {
		datalist = Commend.HS_TVtype;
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
		// Resetting every flag before setting the tapped one keeps exactly one row checked.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		// Shows the new check mark before the request starts.
		adapter.notifyDataSetChanged();
		// updateStatus runs only as the Runnable of a new Thread, keeping the blocking HTTP call
		// off the UI thread.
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
			// HttpUtils.setTVType gets the zero-based row index appended, so the first row sends
			// 0.
			String xml = HttpUtils.submitGetData(HttpUtils.setTVType + position);
			ParseXml parse = new ParseXml();
			int value = parse.readStringXmlOut(xml);
			// The reply value is logged only, and the activity closes whatever it reports.
			Log.i("SettingValue", value + "");
			((Activity) context).finish();
		}
	}
}
