/*
 * Shows a list of device entries and runs the connect, player, file-list and settings flows for
 * them through one message handler. The adapter gets this fragment's handler. Messages to it show
 * progress dialogs and start worker threads that call HttpUtils endpoints. Those threads post
 * result codes back to the same handler, which closes the dialog and opens the player, download or
 * settings screen. dataList, connect_Dialog and context are shared by these paths, and handler,
 * context and view exist only after onCreateView has run.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.activity.DeviceSettingActivity;
import com.Branomex.JACMotors.activity.DownLoadFileActivity;
import com.Branomex.JACMotors.activity.PlayerActivity;
import com.Branomex.JACMotors.adapter.DeviceListAdapter;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.WiFiUtil;
import com.Branomex.JACMotors.view.AutoListView;
import com.Branomex.JACMotors.view.xToast;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class Fragment1 extends Fragment implements AutoListView.OnRefreshListener {

	/**
	 * The adapter gets this same list object, so edits show after notifyDataSetChanged; the index
	 * carried in messages (arg2 or the Bundle "index") points into it.
	 */
	public ArrayList<DeviceListViewEntity> dataList = new ArrayList<DeviceListViewEntity>();
	/**
	 * Shared with the adapter and every worker thread below; all UI work for this screen arrives
	 * through its handleMessage.
	 */
	public Frag1Handler handler;
	public DeviceListAdapter adapter;
	public AutoListView listview;

	/**
	 * Replaced by initDialog each time a progress state opens; later messages (4, 5, 6, 8, 10)
	 * dismiss whichever instance was built last.
	 */
	public ProgressDialog connect_Dialog;

	final int REQUEST_CODE = 1;
	final int RESULT_CODE = 10439581;

	public Context context;
	/**
	 * Gets message 3 when a case-3 launch starts; set only by the one-argument constructor.
	 */
	private Handler mainActivityHandler;

	public View view;
	public static String ingConnectSSID;

	private RelativeLayout emptyLayout;
	
	
	public Fragment1(){}

	/**
	 * Keeps the hosting activity's handler so this fragment can post message 3 to it.
	 */
	@SuppressLint("ValidFragment")
	public Fragment1(Handler hander) {

		mainActivityHandler = hander;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// view, listview, emptyLayout, context and handler are all set here; the other methods use
		// them and rely on this having run first.
		view = inflater.inflate(R.layout.device_listview, container, false);
		listview = view.findViewById(R.id.devicelistview);
		emptyLayout = view.findViewById(R.id.emptyLayout);
		context = view.getContext();
		handler = new Frag1Handler();

		adapter = new DeviceListAdapter(Fragment1.this, dataList, handler);
		listview.setAdapter(adapter);
		listview.setLoadEnable(false);
		// A pull on the list calls onRefresh below.
		listview.setOnRefreshListener(Fragment1.this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// An empty list shows emptyLayout in place of the list; nofityData repeats the same toggle
		// after data changes.
		if(dataList.size()>0){
			listview.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}		
	}

	/**
	 * Redraws the rows and reapplies the empty/non-empty toggle; call it on the main thread after
	 * changing dataList.
	 */
	public void nofityData() {
		adapter.notifyDataSetChanged();
		
		if(dataList.size()>0){
			listview.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}	
	}

	/**
	 * Marks each entry online if its SSID is among the Wi-Fi scan results, offline otherwise.
	 * startScan only requests a scan, so getScanResults returns whatever results the system
	 * already holds. Example: scan holds "A" and "B"; entries "A" and "C" become online and
	 * offline.
	 */
	public void refreshDeivceList() {
		WifiManager localWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		ArrayList<String> ssidlist = new ArrayList<String>();
		localWifiManager.startScan();
		List<ScanResult> listScan = localWifiManager.getScanResults();
		int i ;
		for(i=0;i<listScan.size();i++){
			ssidlist.add(listScan.get(i).SSID);
		}
		
		for(i=0;i<dataList.size();i++){
			DeviceListViewEntity dve = dataList.get(i);
			String ssid = dve.getSSID();
			// Matching is exact string equality through List.contains.
			if(ssidlist.contains(ssid)){
				dve.setOnline(true);
			}else{
				dve.setOnline(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// loading dialog
	public void initDialog() {
		// Builds a new, unshown spinner dialog on each call; the caller sets the message and shows
		// it. Back and outside touches don't close it, only its button or a later handler message.
		connect_Dialog = new ProgressDialog(context);
		connect_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		connect_Dialog.setCancelable(false);
		connect_Dialog.setCanceledOnTouchOutside(false);

		connect_Dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
		connect_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// The button only dismisses the dialog; a worker thread already started keeps running and
		// its message is still handled.
		connect_Dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.cancer),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request and result codes; no result is acted on.
		Log.i("dddd", "onActivityResult  requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
	}

	/**
	 * Built with the no-argument Handler constructor on the thread that runs onCreateView, so
	 * worker messages are handled there. Codes: 1 and 7 show a dialog, 2 and 3 start a launch
	 * chosen by arg1 (1 player, 2 settings for row arg2, 3 file list), 4 heartbeat failed, 5
	 * record status arrived, 6 recording stopped, 8 hide dialog, 9 refresh done, 10 and 11 open
	 * the player, 12 Wi-Fi prompt.
	 */
	class Frag1Handler extends Handler {

		public Frag1Handler() {
			super();
		}

		public Frag1Handler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("Device", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {

			case 1:
				initDialog();
				connect_Dialog.setMessage(context.getResources().getString(
						R.string.init_network_ing));
				connect_Dialog.show();
				break;
			// Like case 3 but with a progress dialog; type 1 here checks the device through
			// validataWifi, not the heartbeat.
			case 2:
				int type = msg.arg1;
				if (type == 1) {
					// 带提示的启动
					validataWifi();

				} else if (type == 2) {
					// 录像带提示的启动
					initDialog();
					connect_Dialog.setMessage(context.getResources().getString(
							R.string.init_network_ing));
					connect_Dialog.show();
					int index = msg.arg2;
					// arg2 is the dataList row, carried through messages 5 and 6 to pick the
					// device name.
					new getRecodStatuThread(2, index).start();

				} else if (type == 3) {
					// 文件列表的启动
					initDialog();
					connect_Dialog.setMessage(context.getResources().getString(
							R.string.init_network_ing));
					connect_Dialog.show();
					new getRecodStatuThread(3, 0).start();
				}
				break;
			case 3:
				int startType = msg.arg1;
				// Notifies the activity first, then starts the launch without a new dialog; type 1
				// here waits and probes the heartbeat.
				mainActivityHandler.sendEmptyMessage(3);
				if (startType == 1) {
					// 带提示的启动
					sleepThread();

				} else if (startType == 2) {
					// 录像带提示的启动
					int index = msg.arg2;
					new getRecodStatuThread(2, index).start();

				} else if (startType == 3) {
					// 文件列表的启动
					new getRecodStatuThread(3, 0).start();
				}
				break;
			case 4:
				// Empty heartbeat reply: close the dialog, toast, then offer the system Wi-Fi
				// settings.
				connect_Dialog.dismiss();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.wifi_init_fail)).show();
				showSettingWiFiDialog();
				break;
			case 5:
				// arg1 is the integer parsed from the record-status reply, so type and index
				// travel in the Bundle. Zero opens the target screen at once; otherwise recording
				// is stopped first and message 6 opens it. Example: type 2, index 4, arg1 = 1
				// starts closeRecordThread(2, 4), then case 6 opens settings for dataList.get(4).
				int isRecord = msg.arg1;
				Bundle bd = msg.getData();
				int operationType = bd.getInt("type");
				int Itemindex = bd.getInt("index");
				// 检查录像接口返回状态(文件列表)
				if (operationType == 3) {
					if (isRecord == 0) {
						connect_Dialog.dismiss();
						Intent intent = new Intent(context,
								DownLoadFileActivity.class);
						intent.putExtra("currSSIDddd",
								WiFiUtil.getConnectedSSID(context));
						context.startActivity(intent);
					} else if (isRecord > 0) {
						// 关闭录像
						new closeRecordThread(3, 0).start();
					}

				} else if (operationType == 2) {
					if (isRecord == 0) {
						// 进入设置界面
						connect_Dialog.dismiss();
						DeviceListViewEntity en = dataList.get(Itemindex);
						Intent intent = new Intent(context,
								DeviceSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("divicename", en.getDeviceName());
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else {
						new closeRecordThread(2, Itemindex).start();
					}

				}
				break;
			case 6:
				// Same destinations as case 5's zero path, plus the extra isRecord set to true,
				// which that path does not set.
				int optype = msg.arg1;
				int itemdex = msg.arg2;
				connect_Dialog.dismiss();
				if (optype == 3) {
					Intent intent = new Intent(context,
							DownLoadFileActivity.class);
					intent.putExtra("isRecord", true);
					intent.putExtra("currSSIDddd",
							WiFiUtil.getConnectedSSID(context));
					context.startActivity(intent);
				} else if (optype == 2) {
					DeviceListViewEntity en = dataList.get(itemdex);
					Intent intent = new Intent(context,
							DeviceSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("divicename", en.getDeviceName());
					intent.putExtras(bundle);
					intent.putExtra("isRecord", true);
					context.startActivity(intent);
				}

				break;
			case 7:
				initDialog();
				connect_Dialog.setMessage(context.getResources().getString(
						R.string.refresh_ing));
				connect_Dialog.show();
				break;
			case 8:
				connect_Dialog.dismiss();
				break;
			case 9:
				// Reached from onRefresh after loadData's delay: rechecks online state, calls
				// onRefreshComplete on the list and toasts.
				refreshDeivceList();
				listview.onRefreshComplete();
				xToast.makeText(context,
						context.getResources().getString(R.string.Refreshed))
						.show();
				break;
			case 10:

				// Non-empty heartbeat reply from sleepThread: close the dialog and open the
				// player.
				connect_Dialog
						.setMessage(context.getResources().getString(
								R.string.connect_success));
				connect_Dialog.dismiss();
				Intent intent = new Intent(view.getContext(),
						PlayerActivity.class);
				startActivity(intent);
				break;
			case 11:
				// Reached from validataWifi, which shows no dialog, so none is dismissed here.
				Intent intentdd = new Intent(view.getContext(),
						PlayerActivity.class);
				startActivity(intentdd);
				break;
			case 12:
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.please_settingWiFi)).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sleeps one second, then posts message 8 to close the progress dialog.
	 */
	class watingThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(8);
		}
	}

	@Override
	public void onRefresh() {
		for (int i = 0; i < dataList.size(); i++) {
			DeviceListViewEntity dve = dataList.get(i);
			dve.setOnline(false);
		}
		adapter.notifyDataSetChanged();
		loadData(9);
	}

	/**
	 * Posts the given what code after about 1.6 s on a new thread; an interrupt only cuts the wait
	 * short, the message is still sent.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 停止录像后通知界面
	 */
	class closeRecordThread extends Thread {

		/**
		 * Launch type (2 or 3) and dataList row, echoed back in message 6 so the handler opens the
		 * right screen.
		 */
		private int type;
		private int index;

		public closeRecordThread(int type, int index) {
			this.type = type;
			this.index = index;
		}

		@Override
		public void run() {

			// The return value is not checked, so message 6 follows once the call returns.
			HttpUtils.submitGetData(HttpUtils.RecordStop);
			Message me = new Message();
			me.what = 6;
			me.arg1 = type;
			me.arg2 = index;
			handler.sendMessage(me);
		}
	}

	/**
	 * 延时后检测设备心跳
	 */
	private void sleepThread() {
		// Waits 800 ms, then calls the heartbeat endpoint with the timeout variant; an empty reply
		// posts 4 (failure), anything else posts 10 (success).
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String result = HttpUtils.submitGetDataTimeOut(HttpUtils.HeartBeat);
				if("".equals(result)){
					Message msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
					
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 10;
					handler.sendMessage(msg);
					
				}
			}
		}).start();

	}
	
	
	
	
	/**
	 * Fetches the device XML, pulls one string out with ParseXml and compares it to a fixed
	 * marker; a match posts 11 (player), anything else 12 (Wi-Fi prompt).
	 */
	private void validataWifi(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String xml = HttpUtils.submitGetData(HttpUtils.GetDeviceInvilible);
				ParseXml p = new ParseXml();
				String v = p.readStringXmlOutString(xml);
				Log.e("StartActivity", ""+v);
				if("ZXKJ518".equals(v)){
					handler.sendEmptyMessage(11);	
				}else{
					handler.sendEmptyMessage(12);
				}
			}
		}).start();
	}

	/**
	 * 查询录像状态
	 */
	class getRecodStatuThread extends Thread {

		/**
		 * Same type/index pair as closeRecordThread, returned in the Bundle of message 5.
		 */
		private int type;
		private int index;

		public getRecodStatuThread(int type, int index) {
			this.type = type;
			this.index = index;
		}

		@Override
		public void run() {
			// 返回录像接口状态
			String xml = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
			ParseXml p = new ParseXml();
			// The parsed integer goes out as arg1 of message 5, where 0 sends the user straight to
			// the target screen.
			int v = p.readStringXmlOut(xml);
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = v;

			Bundle bd = new Bundle();
			bd.putInt("type", type);
			bd.putInt("index", index);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Builds a new notice dialog each call. The positive button, labelled with R.string.cancer,
	 * only closes it; the negative one, labelled confirm, starts the system Wi-Fi settings screen.
	 */
	public void showSettingWiFiDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
		TextView t1 = view.findViewById(R.id.dialog_title1);
		t1.setText(context.getResources().getString(R.string.wificonnectToSetting));

		new AlertDialog.Builder(context).setTitle(null).setView(view)
				.setPositiveButton(context.getResources().getString(R.string.cancer),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent wifiSettingsIntent = new Intent(
										"android.settings.WIFI_SETTINGS");
								context.startActivity(wifiSettingsIntent);
							}
						}).show();
	}


}
