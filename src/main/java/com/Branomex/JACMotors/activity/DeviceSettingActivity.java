/*
 * Lists the camera's settings, one row each with its label and current value, and opens that
 * setting's screen on a tap. onCreate looks up the stored camera's database id by the name given
 * in "divicename". onResume rebuilds every row from that name and from the selected option in each
 * shared Commend list, so the rows are current again each time a setting screen returns. The name
 * and password screens are started for a result. RESULT_NAME makes onActivityResult reread the
 * name by id, and the onResume that follows shows it.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.service.ServiceOperationThread;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;
import com.Branomex.JACMotors.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's settings ("divicename" names it): a row each, which opens its screen. With
 * "isRecord", recording was stopped on the way in and starts again on the way out.
 */
public class DeviceSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the name and password screens, checked again in onActivityResult.
	 */
	final int REQUEST_CODE = 1;
	/**
	 * Result code a child screen sets when it has renamed the camera.
	 */
	final int RESULT_NAME = 10439581;
	private String deviceName;
	/**
	 * Stays -1 when no stored camera has the name; then onActivityResult matches no row and the
	 * name is left as it was.
	 */
	private int deviceId = -1;
	private ArrayAdapter<String> adapter;
	/**
	 * Backs the adapter; onResume clears and refills this same list instead of building a new
	 * adapter.
	 */
	private final List<String> rows = new ArrayList<String>();
	/** What each row shows after its label: the name, then each setting's selected option. */
	private String[] values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(getString(R.string.title_commSetting));
		setContentView(R.layout.graphic_listview);
		deviceName = getIntent().getExtras().getString("divicename");
		// Each row is checked, so if two cameras share the name, the one with the highest _id (the
		// last in query order) wins.
		for (DeviceListViewEntity device : new TableDeviceInfoUtil(this).query()) {
			if (device.getDeviceName().equals(deviceName)) {
				deviceId = device.getId();
			}
		}
		ListView listView = findViewById(R.id.graphiclistview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Entry i goes with labels[i] and screens[i] in onItemClick. The password entry is empty,
		// so that row shows only its label.
		values = new String[] { deviceName, "",
				selected(Commend.HS_Exposure, Commend.HS_Exposure, Commend.HS_Exposure),
				selected(Commend.HS_Ligntlv, Commend.HS_Ligntlv, Commend.HS_Ligntlv),
				selected(Commend.HS_Gsensor, Commend.HS_Gsensor_cn, Commend.HS_Gsensor_tw),
				selected(Commend.HS_StopCarlook, Commend.HS_StopCarlook_cn, Commend.HS_StopCarlook_tw),
				selected(Commend.HS_TVtype, Commend.HS_TVtype, Commend.HS_TVtype),
				selected(Commend.Language, Commend.Language_cn, Commend.Language_tw) };
		int[] labels = { R.string.setting_lable_device_name, R.string.setting_lable_device_password,
				R.string.puguang_buchang, R.string.lignt_pinglv, R.string.Gsensor, R.string.stopcar_jiankong,
				R.string.tv_zhishi, R.string.yuyan };
		rows.clear();
		for (int i = 0; i < labels.length; i++) {
			// For example, when nothing is selected in HS_Exposure, row 2 reads the exposure label
			// + ": -2.0".
			rows.add(getString(labels[i]) + (values[i].isEmpty() ? "" : ": " + values[i]));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The name of the option now selected in the list the screen reads for this locale (CN and TW
	 * have their own), or of the first option when none is.
	 */
	private String selected(List<GraphicItem> list, List<GraphicItem> cn, List<GraphicItem> tw) {
		// Exposure, frequency and TV type pass one list three times, so only G-sensor, parking and
		// language change with the locale.
		String country = getResources().getConfiguration().locale.getCountry();
		List<GraphicItem> shown = country.equals("CN") ? cn : country.equals("TW") ? tw : list;
		for (GraphicItem item : shown) {
			if (item.isSelect()) {
				return item.getName();
			}
		}
		// No selection falls back to the first option. An empty list would throw here; every
		// Commend list has options.
		return shown.get(0).getName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The order must match the labels in onResume, because position indexes both arrays.
		Class<?>[] screens = { DeviceSettingNameActivity.class, DeviceSettingPwdActivity.class,
				DeviceHighSettingExposure.class, DeviceHighSettingFrequency.class, DeviceHighSettingGsensor.class,
				DeviceHighSettingStopcar.class, DeviceHighSettingTV.class, DeviceLanguage.class };
		Intent intent = new Intent(this, screens[position]);
		// Rows 0 and 1 (name, password) need the camera's name and may send back RESULT_NAME; the
		// other rows are fire-and-forget.
		if (position < 2) {
			intent.putExtra("devicename", deviceName);
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			// The child screen gets the value shown on the tapped row, for example "50Hz" for
			// frequency.
			intent.putExtra("fenbianlv", values[position]);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs before onResume, so the name found here is the one onResume puts on row 0.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_NAME) {
			for (DeviceListViewEntity device : new TableDeviceInfoUtil(this).query()) {
				if (device.getId() == deviceId) {
					deviceName = device.getDeviceName();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Recording is restarted on a worker thread, because the request goes over the network.
		if (getIntent().getBooleanExtra("isRecord", false)) {
			new Thread(new ServiceOperationThread(HttpUtils.RecordStart)).start();
		}
		super.onDestroy();
	}
}
