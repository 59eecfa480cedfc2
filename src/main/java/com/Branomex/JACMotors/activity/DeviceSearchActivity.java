/*
 * Lets the user pick a nearby Wi-Fi network from a scan, enter its password, join it, and then
 * query the joined device over HTTP before handing the SSID and password back to the caller.
 * onCreate turns Wi-Fi on and starts mythread, which waits for scan results and posts message 1 to
 * MyHandler, which fills the shared list behind the adapter. The confirm button adds the network
 * and starts dismmMythread2, which polls the connected SSID and, on a match, starts
 * fileDownloadThead. That thread posts message 3 on success or 2 on failure. Worker threads reach
 * the UI only by posting to myHandler, and share isCancel, dialog and list with the UI thread.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.adapter.DeviceSearchListAdapter;
import com.Branomex.JACMotors.listener.DeviceSearchItemOnclick;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.OneKeyDownloadThread;
import com.Branomex.JACMotors.util.WiFiConnectUtil;
import com.Branomex.JACMotors.util.WiFiUtil;
import com.Branomex.JACMotors.view.xToast;
import com.Branomex.JACMotors.vo.DeviceSearchEntity;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceSearchActivity extends Activity {

	public Context context;
	private ActionBar actionBar = null;
	private LayoutInflater inflater;
	private Button button;
	public TextView textView1;
	public EditText editText;
	private ListView listView;
	private TextView textView2;
	ProgressDialog dialog;
	private ProgressDialog pg;

	/**
	 * Backing list of the adapter: filled by MyHandler case 1, cleared by the refresh menu item,
	 * and read by ListItemChange.
	 */
	private List<DeviceSearchEntity> list = new ArrayList<DeviceSearchEntity>();
	private DeviceSearchListAdapter adapter;
	private String Str = "";
	private InputMethodManager inputManager;

	private int position = 0;
	/**
	 * Set to 1 whenever the progress dialog is dismissed or cancelled, and by fileDownloadThead;
	 * dismmMythread stops polling once it sees 1; the confirm button and MyHandler case 2 reset it
	 * to 0.
	 */
	public int isCancel = 0;

	public WifiManager wifiManager;

	/**
	 * Sent with setResult in MyHandler case 3 together with the SSID and PWD extras.
	 */
	final int RESULT_CODE = 10439581;
	/**
	 * Lets wifiIntentReceiver react only to the first CONNECTED event after each confirm press;
	 * the button resets it to false.
	 */
	public boolean connectFlag = false;
	IntentFilter wifiIntentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar actionBar = getActionBar();
		Resources res = this.getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar
				.setBackgroundDrawable(res.getDrawable(R.drawable.actionBarColor));

		context = this;
		actionBar.setTitle(context.getResources().getString(
				R.string.Nearby_camera));

		// The no-argument Handler binds to the looper of the calling thread, here the UI thread,
		// so messages from worker threads run on the UI thread; it must exist before mythread
		// starts below.
		myHandler = new MyHandler();
		setContentView(R.layout.device_activity_search_layout);

		initView();

		wifiManager = (WifiManager) this.getApplicationContext()
				.getSystemService(this.WIFI_SERVICE);
		// This spinner stays up until MyHandler case 1 dismisses it after the first scan.
		pg = ProgressDialog.show(
				this,
				null,
				context.getResources().getString(
						R.string.search_Nearby_camera));
		pg.setCancelable(true);
		pg.setCanceledOnTouchOutside(false);

		if (wifiManager.isWifiEnabled() == false) {
			wifiManager.setWifiEnabled(true);
		}
		// mythread sleeps at least 3 s before posting, so the adapter created just below normally
		// exists before case 1 calls notifyDataSetChanged.
		new Thread(new mythread()).start();
		 adapter = new DeviceSearchListAdapter(this,
		 list);
		 listView.setAdapter(adapter);

		listView.setOnItemClickListener(new DeviceSearchItemOnclick(this));
		button.setOnClickListener(new DeviceSearchButtonOnclick());
	}

	private void initView() {
		button = findViewById(R.id.confirm_button);
		textView1 = findViewById(R.id.curr_dev_text);
		editText = findViewById(R.id.pwd_input);
		listView = findViewById(R.id.devs_list);
		textView2 = findViewById(R.id.devs_list_error_text);
	}

	/**
	 * Builds a new spinner each call and stores it in the shared dialog field. Both listeners set
	 * isCancel to 1, and the Cancel button dismisses, so any way the dialog closes, including
	 * dismiss() calls from MyHandler, ends with isCancel == 1.
	 */
	public void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
				isCancel = 1;

			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface cancelledDialog) {
				isCancel = 1;

			}
		});

		dialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.cancer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Checks run in order: the placeholder "no device found" label, then an empty password, and
	 * only then is a connection attempted. dialog is nulled first, so after a failed check
	 * wifiIntentReceiver's dialog != null test starts no download.
	 */
	class DeviceSearchButtonOnclick implements OnClickListener {
		@Override
		public void onClick(View clickedView) {
			isCancel = 0;
			connectFlag = false;
			dialog = null;
			String ssid = textView1.getText().toString();
			String pwd = editText.getText().toString();
			if (context.getResources()
					.getString(R.string.device_title_nearby_nofound_device)
					.equals(ssid)) {
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.please_select_device)).show();
			} else if ("".equals(pwd)) {
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.please_enter_password)).show();
			} else {
				String currSSID = WiFiUtil.getConnectedSSID(context);
				System.out.println("---" + currSSID);

				// getConnectedSSID is compared against the quoted form; it drops the current
				// network only when connected elsewhere and the result is not "0x".
				if (!("\"" + ssid + "\"").equals(currSSID)
						&& !"0x".equals(currSSID)) {
					WiFiUtil.disconnect(context);
				}
				initDialog();
				dialog.setMessage(context.getResources().getString(
						R.string.init_wifi_ing));
				dialog.show();

				WiFiConnectUtil conUtil = new WiFiConnectUtil(context);
				WifiConfiguration config = conUtil.CreateWifiInfo(ssid, pwd, 3);
				conUtil.addNetwork(config);

				// isdismiss true gives this poll a time limit; showSettingWiFiDialog starts one
				// without it.
				new Thread(new dismmMythread2(ssid, true)).start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Clears every isSelect flag before setting the chosen one, so at most one row is marked;
	 * position must be a valid index into list.
	 */
	public void ListItemChange(int position) {
		DeviceSearchEntity sr = list.get(position);
		textView1.setText(sr.SSID);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isSelect = false;
		}

		sr.isSelect = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Used by the refresh menu item: waits 1 s, then asks MyHandler to rescan.
	 */
	class waitThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				myHandler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Polls every 5 s until Wi-Fi is enabled and scan results are non-null; flag records whether
	 * it had to wait. If Wi-Fi was already ready it sleeps 3 s instead, so the first post comes
	 * after 3 s, or after 5 s per wait when not.
	 */
	class mythread implements Runnable {
		int flag = 0;
		@Override
		public void run() {
			try {
				while (!wifiManager.isWifiEnabled() || wifiManager.getScanResults() == null) {
					Thread.sleep(5000);
					flag = 1;
				}
				if (flag == 0) {
					Thread.sleep(3000);
				}

				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Forgets the saved configuration of the selected SSID, then offers the system Wi-Fi settings.
	 * The positive button shows the cancel string and does nothing; the negative one, labelled
	 * confirm, opens settings and starts an untimed dismmMythread2 that polls until that SSID is
	 * joined or the activity finishes.
	 */
	public void showSettingWiFiDialog() {
		WiFiConnectUtil conUtil = new WiFiConnectUtil(context);
		String ssid = textView1.getText().toString();
		conUtil.removeNetwork(ssid);
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.notice_dialog, null);

		TextView t1 = view.findViewById(R.id.dialog_title1);
		t1.setText(context.getResources().getString(R.string.wificonnectToSetting));

		new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(view)
				.setPositiveButton(
						context.getResources().getString(R.string.cancer),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent wifiSettingsIntent = new Intent(
										"android.settings.WIFI_SETTINGS");
								startActivity(wifiSettingsIntent);
								new Thread(new dismmMythread2(ssid, false))
										.start();
							}
						}).show();

	}

	class MyHandler extends Handler {

		public MyHandler() {

		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// 此处可以更新UI
			int what = msg.what;
			switch (what) {
			// startScan runs asynchronously, so getScanResults here returns the latest completed
			// results; a null list means Wi-Fi is off.
			case 1: {
				wifiManager.startScan();
				List<ScanResult> listScan = wifiManager.getScanResults();
				List<String> extistname = new ArrayList<String>();

				if (listScan == null) {
					Toast.makeText(DeviceSearchActivity.this,
							context.getResources().getString(R.string.not_open_wifi),
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < listScan.size(); i++) {
						ScanResult rs = listScan.get(i);
						// extistname removes duplicate SSIDs; empty SSIDs are recorded but never
						// added. When list is empty the first added entry is selected and shown,
						// e.g. results "A","A","","B" give A (selected) and B.
						if (!extistname.contains(rs.SSID)) {
							extistname.add(rs.SSID);
							DeviceSearchEntity de = new DeviceSearchEntity();
							de.SSID = rs.SSID;
							if(!"".equals(de.SSID)){
								if (list.isEmpty()) {
									de.isSelect = true;
									textView1.setText(de.SSID);
								}
								list.add(de);							
							}
						}
					}
				}

				adapter.notifyDataSetChanged();
				// Closes both the startup spinner and, after a refresh, the refresh dialog.
				pg.dismiss();
				if (dialog != null) {
					dialog.dismiss();
				}

			}
				break;
			// Failure path: requires dialog to have been set by initDialog. Clears the password,
			// closes the spinner, whose dismiss listener sets isCancel back to 1, and offers the
			// Wi-Fi settings dialog.
			case 2: {
				isCancel = 0;
				dialog.setMessage(context.getResources().getString(R.string.wifi_init_fail));
				editText.setText("");
				dialog.dismiss();
				xToast.makeText(context,context.getResources().getString(R.string.wifi_init_fail)).show();
				showSettingWiFiDialog();
			}

				break;
			// Success path: reads SSID and password back from the views, returns them to the
			// caller and closes the activity.
			case 3: {
				dialog.dismiss();
				xToast.makeText(context,
						context.getResources().getString(R.string.connect_success)).show();
				String ssid = textView1.getText().toString();
				String pwd = editText.getText().toString();
				Intent returnIn = new Intent();	
				returnIn.putExtra("SSID", ssid);
				returnIn.putExtra("PWD", pwd);
				(DeviceSearchActivity.this).setResult(RESULT_CODE, returnIn);
				(DeviceSearchActivity.this).finish();
			}
				break;
			default:
				break;
			}
		}
	};

	MyHandler myHandler;

	/**
	 * Counts every 500 ms and quits as soon as isCancel is 1; i reaches 44 after 42 sleeps, about
	 * 21 s, and then posts the failure message.
	 */
	class dismmMythread extends Thread {

		@Override
		public void run() {
			try {
				int i = 1;
				while (true) {
					Log.i("DeviceAdd", "---Loding:" + i);
					i++;
					if(isCancel ==1){
						return;
					}
					if (i == 44) {
						Message msg = new Message();
						msg.what = 2;
						myHandler.sendMessage(msg);
						return;
					} else {
						Thread.sleep(500);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Loops until the connected SSID equals the quoted target or the activity is finishing. The
	 * four listed SSIDs start fileDownloadThead with isConfirm true, which skips its check
	 * request. With isdismiss, i is 2 on the first pass and reaches 21 on the twentieth, after 19
	 * one-second sleeps, when the failure message is posted.
	 */
	class dismmMythread2 extends Thread {

		String ssid;
		boolean isdismiss;

		public dismmMythread2(String ssddid, boolean isdismisss) {
			this.ssid = ssddid;
			this.isdismiss = isdismisss;
		}

		@Override
		public void run() {

			try {
				int i = 1;
				while (!isFinishing()) {
					i++;
					String currSSID = WiFiUtil.getConnectedSSID(context);
					Log.i("DeviceAdd", "currSSID:" + currSSID + ",ssid:" + ssid);
					if (currSSID.equals("\"" + ssid + "\"")) {
						// connect success;
						if ("LLD".equals(ssid) ||
								"CTS".equals(ssid) || 
								"Sta".equals(ssid) ||
								"RS0".equals(ssid)) {
							new Thread(new fileDownloadThead(true)).start();
						} else {
							new Thread(new fileDownloadThead(false)).start();
						}
						break;
					}
					if (isdismiss) {
						if (i == 21) {
							Message msg = new Message();
							msg.what = 2;
							myHandler.sendMessage(msg);
							return;
						} else {
							Thread.sleep(1000);
						}
					} else {
						Thread.sleep(1000);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Unless isConfirm, waits 800 ms, then makes up to 8 GetDeviceInvilible requests 500 ms apart;
	 * only a reply of the fixed value keeps isContinue true, and after 8 misses it is false and
	 * the failure message is posted.
	 */
	class fileDownloadThead extends Thread {
		boolean isConfirm = false;

		public fileDownloadThead(boolean isConfirm) {
			this.isConfirm = isConfirm;
		}

		@Override
		public void run() {
			boolean isContinue=true;
			if (!isConfirm) {
				int i = 0;
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (true) {
					i++;
					String xml = HttpUtils
							.submitGetData(HttpUtils.GetDeviceInvilible);
					ParseXml p = new ParseXml();
					Log.i("DeviceAdd", "xml:" + xml);
					String v = p.readStringXmlOutString(xml);
					Log.i("DeviceAdd", "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d6\u00a4v:" + v);
					if ("ZXKJ518".equals(v)) {
						isContinue=true;
						break;
					} else {
						isContinue=false;
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == 8) {
						break;
					}
				}
			}
			
			// Setting isCancel here makes any running dismmMythread stop.
			isCancel = 1;
			if (isContinue) {
				int tries = 0;
				while (true) {
					isCancel = 1;
					String sResult = HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
					Log.i("DeviceAdd", "---get:" + HttpUtils.fileConnectDownload + 
							"------result:" + sResult);
					String xml = sResult;
					ParseXml p = new ParseXml();
					int v = p.readStringXmlOut(xml);

					Log.i("DeviceAdd", "---value:" + v);
					// ++tries runs only when v == -1 because && short-circuits, so eight -1
					// replies 500 ms apart end in the failure message.
					if (v == -1 && ++tries == 8) {
						myHandler.sendEmptyMessage(2);
						break;
					} else if (v == -1) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// Any value other than -1 counts as success and posts message 3; only a
						// positive value starts a download. When isOnRecord reads 2, recording is
						// stopped, both lists are fetched, recording is restarted, and the fetched
						// lists go to OneKeyDownloadThread.
						if (v > 0) {
							String result1 = HttpUtils.submitGetData(HttpUtils.isOnRecord);
							ParseXml p1 = new ParseXml();
							int v1 = p1.readStringXmlOut(result1);
							Log.i("DeviceSearchActivity", "---value1:" + v1);
							if (v1 == 2) {
								HttpUtils.submitGetData(HttpUtils.RecordStop);
								String d1 = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
								String d2 = HttpUtils.submitGetData(HttpUtils.FileList);
								HttpUtils.submitGetData(HttpUtils.RecordStart);
								new Thread(new OneKeyDownloadThread(
										DeviceSearchActivity.this.context, false, d1, d2)).start();
							} else {

								new Thread(new OneKeyDownloadThread(
										DeviceSearchActivity.this.context, false)).start();
							}
						}

						Message msg = new Message();
						msg.what = 3;
						myHandler.sendMessage(msg);
						break;
					}
				}
			}else{
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}

		}

	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		menu.findItem(R.id.refresh_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			break;
		// Clearing the list and label first means the next case 1 selects the first new entry
		// again.
		case R.id.refresh_menu:
			initDialog();
			dialog.setMessage(context.getResources().getString(
					R.string.search_Nearby_camera));
			dialog.show();
			list.clear();
			textView1.setText("");
			adapter.notifyDataSetChanged();
			new Thread(new waitThread()).start();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Logs Wi-Fi state changes. On CONNECTED it acts once per confirm, via connectFlag, and only
	 * while dialog is set, starting fileDownloadThead under the same SSID rule as dismmMythread2.
	 */
	private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((WifiManager.WIFI_STATE_CHANGED_ACTION).equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
					Log.i("DeviceAdd", "WIFI_STATE_DISABLING");
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					Log.i("DeviceAdd", "WIFI_STATE_DISABLED");
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					Log.i("DeviceAdd", "WIFI_STATE_ENABLING");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					Log.i("DeviceAdd", "WIFI_STATE_ENABLED");
					break;
				default:
					break;
				}
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

				 Parcelable parcelableExtra =
				 intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
				 NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				 NetworkInfo.State state = networkInfo.getState();
					switch (state) {
					case CONNECTED:
						Log.i("DeviceAdd", "CONNECTED");
						if (connectFlag == false) {
							connectFlag = true;
							if (dialog != null) {
								String ssid = textView1.getText().toString();
								if ("LLD".equals(ssid) ||
										"CTS".equals(ssid) || 
										"Sta".equals(ssid) ||
										"RS0".equals(ssid)) {
									new Thread(new fileDownloadThead(true))
											.start();
								} else {
									new Thread(new fileDownloadThead(false)).start();
								}
							}
						}
						break;
					case CONNECTING:
						Log.i("DeviceAdd", "CONNECTING");
						break;
					case DISCONNECTED:
						Log.i("DeviceAdd", "DISCONNECTED");
						break;
					case UNKNOWN:
						Log.i("DeviceAdd", "UNKNOWN");
						break;
					case DISCONNECTING:
						Log.i("DeviceAdd", "DISCONNECTING");
						break;
					case SUSPENDED:
						Log.i("DeviceAdd", "SUSPENDED");
						break;
					default:
						break;
					}
				}
			}

		}
	};
}
