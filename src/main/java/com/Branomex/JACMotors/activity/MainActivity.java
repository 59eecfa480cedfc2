/*
 * Hosts a three-tab screen whose pages are fragments swapped inside R.id.content. It also connects
 * the phone to camera devices over WiFi and passes socket messages on to recording, download and
 * player actions. setChioceItem is the single path for switching pages. It updates the title, the
 * menu state in currentPage and the tab highlights, then adds a new page fragment, except that the
 * page in fg2 is kept and only hidden or shown. Device rows from TableDeviceInfoUtil pass through
 * initDeviceList, which marks those in WiFi range, before they reach fg1.dataList. Background
 * threads and the SocketReceiver never touch views directly: they post numbered messages to
 * UiHandler, which runs on the main thread.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.fragment.Fragment1;
import com.Branomex.JACMotors.fragment.Fragment2;
import com.Branomex.JACMotors.fragment.Fragment3;
import com.Branomex.JACMotors.fragment.Fragment4;
import com.Branomex.JACMotors.fragment.Fragment6;
import com.Branomex.JACMotors.service.ServiceOperationThread;
import com.Branomex.JACMotors.service.SocketService;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.OneKeyDownloadThread;
import com.Branomex.JACMotors.util.SynDateAndTimeThread;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.util.Utils;
import com.Branomex.JACMotors.util.WiFiUtil;
import com.Branomex.JACMotors.view.xToast;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

/**
 * Implements View.OnClickListener so taps on the three tab layouts, registered in initViews,
 * arrive in onClick.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{
	private Context context;
	private ImageView course_image;
	private ImageView found_image;
	private ImageView settings_image;
	private TextView course_text;
	private TextView found_text;
	private TextView settings_text;
	private RelativeLayout course_layout;
	private RelativeLayout found_layout;
	private RelativeLayout settings_layout;
	private FrameLayout flayout;
	/**
	 * Value last passed to setChioceItem: 0 to 2 are the tabs, and 3 and 5 are settings sub-pages.
	 * onOptionsItemSelected and exitBy2Click treat 3, 4 and 5 as sub-pages whose back action
	 * returns to index 2.
	 */
	private int currFragmentIndex;
	/**
	 * Background colour that clearChioce gives every tab layout.
	 */
	private int white =Color.WHITE;
	private int gray=0xFF7597B3;
	private int blue=0xFF0AB2FB;
	private Fragment1 fg1;
	private Fragment2 fg2;
	private Fragment3 fg3;
	private Fragment4 fg4;
	private Fragment6 fg6;
	/**
	 * Assigned to this in onCreate, so it refers to the instance created most recently.
	 */
	public static MainActivity main;
	private UiHandler handler;
	private ProgressDialog dialog;
	/**
	 * Action that SocketReceiver is registered for in onResume; its broadcasts carry an "action"
	 * extra and an XML "content" extra.
	 */
	public static final String SOCKET_RCV="com.jia.Socket.ReceiveStr";
	public static final String SOCKET_ACTION="com.jia.Socket.Control";
	SocketReceiver socketReceiver;
	FragmentManager fManager;
	private ActionBar actionBar;
	ActionBar mActionbar;
	/**
	 * Menu state read by onCreateOptionsMenu: 1 device list, 2 gallery, 3 settings, 4 settings
	 * sub-page, 21 gallery select mode, 22 after selection is cancelled; only updateActionBarMenu
	 * writes it.
	 */
	private int currentPage=1;
	/**
	 * onActivityResult acts only when both the request code and the result code match these two
	 * values.
	 */
	final int RESULT_CODE=10439581;
	final int REQUEST_CODE=1;
	public String TAG="MainActivity";
	/**
	 * Set true in initDeviceList when the connected SSID equals a stored one, and by socket
	 * results 3 and 6; no code here sets it back to false.
	 */
	public boolean isOnline=false;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built anew with this screen's handler, so none is restored without it.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		Log.i(TAG, "-------------onCreate---------------");
		context=MainActivity.this;
		actionBar=getActionBar();
		Resources res = getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(res
				.getDrawable(R.drawable.actionBarColor));

		// The handler must exist before setChioceItem(0), because the fragments are constructed
		// with it.
		handler=new UiHandler();
		main=this;
		fManager=getSupportFragmentManager();
		// initViews must run before setChioceItem, which recolours the views it looks up;
		// setChioceItem(0) also creates fg1, so fg1 is non-null from this point on.
		initViews();
		setChioceItem(0);
		WiFiUtil.OpenWifi(this);
		TableDeviceInfoUtil util=new TableDeviceInfoUtil(this);
		ArrayList<DeviceListViewEntity> list= util.query();
		// The fragment transaction was only just committed and commit runs asynchronously, so the
		// adapter is checked for null before it is notified.
		fg1.dataList=initDeviceList(list);
		if(fg1.adapter!=null)
			fg1.adapter.notifyDataSetChanged();
		Intent socketIntent=new Intent();
		socketIntent.setClass(this, SocketService.class);
		this.startService(socketIntent);
		WifiManager wM=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wM.startScan();//搜索一下~这样子进来第一次才有搜索内容的数据~
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE); 
		boolean isScreenOn = powerManager.isScreenOn(); 
		Log.i(TAG, "-------------isScreenOn---------------"+isScreenOn);
		// The player opens only with the screen on and the phone joined to a stored device's
		// network; the break stops at the first match, so the player thread and the time-sync
		// thread each start at most once.
		if(isScreenOn)
		{
			String ssid=WiFiUtil.getConnectedSSID(context);
			if(ssid!=null&&!"".equals(ssid))
			{
				// The connected SSID comes back with one character at each end to strip, for
				// example "\"CAM01\"" becomes "CAM01", so it can be compared with the stored
				// SSIDs.
				ssid=ssid.substring(1, ssid.length()-1);
				ArrayList<DeviceListViewEntity> deviceList= util.query();
				Iterator<DeviceListViewEntity> iterator=deviceList.iterator();
				while(iterator.hasNext()){
					DeviceListViewEntity det=iterator.next();
					if(ssid.equals(det.getSSID())){
						new Thread(new toPlayerThread()).start();
						new Thread(new SynDateAndTimeThread()).start();
						break;
					}
				}
			}
		}


	}
	protected void onResume() {
		SocketService.isHidden=false;//重新回到界面进行接收透传的数据
		super.onResume();
		Log.i(TAG, "--------------onResume-----------------");
		TableDeviceInfoUtil util=new TableDeviceInfoUtil(this);
		ArrayList<DeviceListViewEntity> list= util.query();
		// With no stored devices isHidden becomes true, and initDeviceList below can only set it
		// back to false by matching a stored device, so with an empty list it stays true.
		if(list.size()==0)
		{
			SocketService.isHidden=true;//没有设备将过滤掉透传的字段
		}
		// Clear plus addAll keeps fg1.dataList as the same list object instead of assigning a new
		// one, as onCreate does.
		fg1.dataList.clear();
		fg1.dataList.addAll(initDeviceList(list));
		fg1.adapter.notifyDataSetChanged();
		// Any earlier receiver is unregistered first, so at most one SocketReceiver is registered
		// at a time; a failure here is ignored.
		if(socketReceiver!=null)
		{
			try
			{
				unregisterReceiver(socketReceiver);
			}catch (Exception e)
			{
			}
		}
		socketReceiver=new SocketReceiver();
		IntentFilter socketIntentFilter=new IntentFilter();
		socketIntentFilter.addAction(SOCKET_RCV);
		Log.i(TAG, "--------------\u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdSocket\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dc\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd-----------------");
		registerReceiver(socketReceiver, socketIntentFilter);
		// Menu reset and the one-time gallery refresh happen only when the gallery tab is current.
		if(currFragmentIndex==1){
			updateActionBarMenu(1);
			if(Commend.fresh_Local_Image){
				//刷新相册
				fg2.refreshImgeList();
				Commend.fresh_Local_Image=false;
			}
			fg2.initSelct();
			

		
		}
		
		
	}
	protected void onPause() {
		Log.i(TAG, "--------------onPause-----------------");
		super.onPause();
	}
	/**
	 * The receiver is unregistered and dropped only when Utils.isAppOnForeground reports true and
	 * the screen is on; otherwise it stays registered until onResume replaces it or onDestroy
	 * removes it.
	 */
	protected void onStop() {
		Log.i(TAG, "--------------onStop-----------------");
		super.onStop();
		 PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE); 
		boolean isScreenOn = powerManager.isScreenOn(); 
		if(Utils.isAppOnForeground(this)&&isScreenOn)
		{
			Log.i(TAG, "--------------\u00c8\u00a1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d7\u00a2\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdSocket\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dc\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd-----------------");
			unregisterReceiver(socketReceiver);
			socketReceiver=null;
		}
	}
	/**
	 * Any exception from unregistering is ignored, for example when onStop has already removed the
	 * receiver and set the field to null.
	 */
	protected void onDestroy() {
		Log.i(TAG, "--------------onDestroy-----------------");
		try
		{
			unregisterReceiver(socketReceiver);
		}catch (Exception e)
		{

		}
		super.onDestroy();
	}
	/**
	 * Runs again after each invalidatePanelMenu call from updateActionBarMenu, so currentPage
	 * decides which of the five items show. A value not handled below leaves the visibility from
	 * the menu XML.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem device_add=menu.findItem(R.id.action_device_add);
		MenuItem photo_select=menu.findItem(R.id.action_photo_select);

		MenuItem photo_select_all=menu.findItem(R.id.action_select_all);
		MenuItem photo_select_cancer=menu.findItem(R.id.action_select_cancer);
		MenuItem photo_download=menu.findItem(R.id.action_select_download);


        if(currentPage==1){
			device_add.setVisible(true);
			photo_select.setVisible(false);

			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
			photo_download.setVisible(false);

		}else if(currentPage==2){
			device_add.setVisible(false);
			photo_select.setVisible(true);
			photo_download.setVisible(false);
			photo_select_all.setVisible(false);
			photo_select_cancer.setVisible(false);
		}else if (currentPage==3){
			device_add.setVisible(false);
			photo_select.setVisible(false);

			photo_select_all.setVisible(false);
			photo_download.setVisible(false);
			photo_select_cancer.setVisible(false);

		}else if(currentPage==21){
			device_add.setVisible(false);
			photo_select.setVisible(false);
			photo_select_all.setVisible(true);
			photo_download.setVisible(true);
			photo_select_cancer.setVisible(true);
		}else if(currentPage==22){
			device_add.setVisible(false);
			photo_select.setVisible(true);
			photo_select_all.setVisible(false);
			photo_download.setVisible(false);
			photo_select_cancer.setVisible(false);
		}else if(currentPage==4){
			device_add.setVisible(false);
			photo_select.setVisible(false);
			photo_select_all.setVisible(false);
			photo_download.setVisible(false);
			photo_select_cancer.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// updateActionBar turns the up arrow on only for indices 3 to 5; here it returns
				// those sub-pages to the settings tab.
				if(currFragmentIndex==3||currFragmentIndex==4||currFragmentIndex==5)
					setChioceItem(2);
				break;
			case R.id.action_device_add:
				// The spinner shown here is closed by handler case 8, which addDeviceThread posts
				// on each of its three outcomes.
				showDialogAddBtn();
				new Thread(new addDeviceThread()).start();
				break;
			case R.id.action_photo_select:
				// State 21 shows the select-all, download and cancel items and hides the select
				// item.
				updateActionBarMenu(21);
				fg2.setSelect();
				break;

			case R.id.action_select_download:
				Log.e("deletemainout", Fragment2.currPageIndex + "" + " " + currentPage);
				// Outside select mode, where currentPage is not 21, this item does nothing.
				if(currentPage==21) {
					if (Fragment2.currPageIndex == 1) {
						Log.e("deletemain", Fragment2.currPageIndex + "");
						fg2.setDownload();
					}else{fg2.setDownload();}
				}
				break;
			case R.id.action_select_all:
				Log.e("deletemainout", Fragment2.currPageIndex + "" + " " + currentPage);
				// Despite the item's id, this branch calls fg2.setDelete, and again only in select
				// mode.
				if(currentPage==21) {
					if (Fragment2.currPageIndex == 1) {
						Log.e("deletemain", Fragment2.currPageIndex + "");
					   fg2.setDelete();
					}else{fg2.setDelete();}
				}
				break;
			case R.id.action_select_cancer:
				// State 22 shows only the select item again, so select mode can be entered again.
				updateActionBarMenu(22);
				fg2.setCancel();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 处理wifi热点返回数据
	 * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_CODE)
		{
			TableDeviceInfoUtil dbutil=new TableDeviceInfoUtil(this);
			String SSID=data.getStringExtra("SSID");
			String PWD=data.getStringExtra("PWD");
			DeviceListViewEntity det=new DeviceListViewEntity();
			det.setDeviceName(SSID);
			det.setOnline(true);
			det.setSSID(SSID);
			det.setPassWord(PWD);
			det.setFileNums(0);
			dbutil.delete("ssid", SSID);
			dbutil.insert(det);
			fg1.dataList.clear();
			fg1.dataList.addAll(dbutil.query());
			Log.i(TAG, "dataList Size:"+fg1.dataList.size());
			fg1.adapter.notifyDataSetChanged();
			Intent intent=new Intent(this, PlayerActivity.class);
			startActivity(intent);
			new Thread(new SynDateAndTimeThread()).start();
		}
	}
	/**
	 * 初始化控件
	 */
	public void initViews() {
		course_image=findViewById(R.id.course_image);
		found_image=findViewById(R.id.found_image);
		settings_image=findViewById(R.id.setting_image);

		course_text=findViewById(R.id.course_text);
		found_text=findViewById(R.id.found_text);
		settings_text=findViewById(R.id.setting_text);

		course_layout=findViewById(R.id.course_layout);
		found_layout=findViewById(R.id.found_layout);
		settings_layout=findViewById(R.id.setting_layout);
		course_layout.setOnClickListener(this);
		found_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);


		// Labels are set from string resources, so they follow the locale that handler case 7
		// switches to.
		course_text.setText(context.getResources().getString(R.string.menu_device));
		found_text.setText(context.getResources().getString(R.string.menu_Gallery));
		settings_text.setText(context.getResources().getString(R.string.menu_Settings));
	}
	/**
	 * 周围wifi设备信号检测
	 * */
	public ArrayList<DeviceListViewEntity> initDeviceList(ArrayList<DeviceListViewEntity> list)
	{
		ArrayList<DeviceListViewEntity> allList=new ArrayList<DeviceListViewEntity>();
		ArrayList<DeviceListViewEntity> onlineList=new ArrayList<DeviceListViewEntity>();
		ArrayList<DeviceListViewEntity> offlineList=new ArrayList<DeviceListViewEntity>();
		String currSSID=WiFiUtil.getConnectedSSID(context);
		if(currSSID!=null&&!"".equals(currSSID))
		{
			//去掉头尾的双引号
			currSSID=currSSID.substring(1, currSSID.length()-1);
		}
		//需要检测热点是否开启
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE); 
		ArrayList<String> ssidlist=new ArrayList<String>();
		if (wifiManager.isWifiEnabled()) 
		{
			List<ScanResult> listScan = wifiManager.getScanResults(); 
			// Scan SSIDs are collected into a list so each stored device needs only a contains
			// check.
			for(int i=0;i<listScan.size();i++)
			{
				ssidlist.add(listScan.get(i).SSID);
			}
			for(int i=0;i<list.size();i++)
			{
				DeviceListViewEntity dve=list.get(i);
				String ssid=dve.getSSID();
				if(ssidlist.contains(ssid))
				{
					dve.setOnline(true);
					onlineList.add(dve);
				}else
				{
					offlineList.add(dve);
				}
				// This check runs for every stored device, whether or not it appears in the scan,
				// so being connected to a stored SSID alone sets both flags.
				if(currSSID!=null&&currSSID.equals(ssid))
				{
					isOnline=true;
					SocketService.isHidden=false;//在线，socket将不作过滤
				}
			}
		}
		allList.addAll(onlineList);
		allList.addAll(offlineList);
		return allList;
	}

	/**
	 * Armed by the first back press in exitBy2Click; a Timer thread sets it back to false after
	 * 2000 ms.
	 */
	private Boolean isExit=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.course_layout:
				setChioceItem(0);
				break;
			case R.id.found_layout:
				setChioceItem(1);
				break;

			case R.id.setting_layout:
				setChioceItem(2);
				break;
			default:
				break;
		}



	}
	/**
	 * Maps a page index to a menu state: 0 gives 1, 1 gives 2, 2 gives 3, 3 to 5 give 4, and 21
	 * and 22 are kept. Any other value leaves currentPage unchanged, but the menu is rebuilt
	 * either way.
	 */
	public void updateActionBarMenu(int index){
		if(index==0)
			currentPage=1;
		else if(index==1)
			currentPage=2;
		else if(index==2)
			currentPage=3;
		else if(index==21)
			currentPage=21;	//update menu for select mode.
		else if(index==22)
			currentPage=22;
		else if(index==3||index==4||index==5)
			currentPage=4;

		// Panel 0 is the options panel, so this makes onCreateOptionsMenu run again with the new
		// currentPage.
		this.getWindow().invalidatePanelMenu(0);
	}
	/**
	 * 更新标题栏的文字内容
	 * 0-2为主Fragment界面
	 * */
	public void updateActionBar(int index)
	{
		switch(index)
		{
			case 0:
				getActionBar().setTitle(context.getResources().getString(R.string.title_devicelist));
				getActionBar().setDisplayHomeAsUpEnabled(false);
				break;
			case 1:
				getActionBar().setTitle(context.getResources().getString(R.string.title_Gallery));
				getActionBar().setDisplayHomeAsUpEnabled(false);
				break;
			case 2:
				getActionBar().setTitle(context.getResources().getString(R.string.title_Setting));
				getActionBar().setDisplayHomeAsUpEnabled(false);
				break;
			case 3:
				getActionBar().setTitle(context.getResources().getString(R.string.title_cuncu));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				break;
			case 4:
				getActionBar().setTitle(context.getResources().getString(R.string.title_commSetting));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				break;
			case 5:
				getActionBar().setTitle(context.getResources().getString(R.string.title_language));
				getActionBar().setDisplayHomeAsUpEnabled(true);
				break;
			default:break;
		}
	}
	/**
	 * Order matters here. Tab highlights are reset before the chosen one is set, and hideFragments
	 * queues the removal of fg1, fg3, fg4 and fg6 before the switch adds a new instance. Those
	 * pages are therefore rebuilt on each visit, while fg2 is only hidden and shown and keeps its
	 * state. Index 4 has no case: it updates the title and menu and hides every page but adds
	 * none.
	 */
	public void setChioceItem(int index) {
		currFragmentIndex=index;
		updateActionBar(index);
		updateActionBarMenu(index);
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		switch (index) {
			case 0:
				course_image.setImageResource(R.drawable.ic_dispositivos_on);
				course_text.setTextColor(ContextCompat.getColor(context, R.color.loginbg));

				if (fg1 == null) {
					fg1 = new Fragment1(handler);
					transaction.add(R.id.content, fg1);
				} else {
					// The remove repeats the one hideFragments already queued; in both branches
					// fg1 ends up as a new Fragment1 bound to the handler.
					transaction.remove(fg1);
					fg1 = new Fragment1(handler);
					transaction.add(R.id.content, fg1);

				}
				TableDeviceInfoUtil util=new TableDeviceInfoUtil(this);
				ArrayList<DeviceListViewEntity> list= util.query();
				// The fresh fragment's list is filled here, because onResume only runs on
				// lifecycle changes, not on tab switches.
				fg1.dataList=initDeviceList(list);
				if(fg1.adapter!=null)
					fg1.adapter.notifyDataSetChanged();
				break;

			case 1:
				found_image.setImageResource(R.drawable.ic_galeria_on_menu);
				found_text.setTextColor(ContextCompat.getColor(context, R.color.loginbg));
				Log.i(TAG, "fg2:"+fg2);
				if (fg2 == null) {
					fg2 = new Fragment2(handler);
					transaction.add(R.id.content, fg2);
				} else {
					transaction.show(fg2);
				}
				// The flag is cleared once the gallery refreshes, so each time it is set only one
				// refresh happens, here or in onResume.
				if(Commend.fresh_Local_Image){
					//刷新相册
					fg2.refreshImgeList();
					Commend.fresh_Local_Image=false;


				}
				fg2.initSelct();
				break;

			case 2:
				settings_image.setImageResource(R.drawable.ic_configurar_on_menu);
				settings_text.setTextColor(ContextCompat.getColor(context, R.color.loginbg));
				if (fg3 == null) {
					fg3 = new Fragment3(handler);
					transaction.add(R.id.content, fg3);
				} else {
					transaction.remove(fg3);
					fg3 = new Fragment3(handler);
					transaction.add(R.id.content, fg3);
				}
				break;

			case 3:
				settings_image.setImageResource(R.drawable.ic_configurar_on_menu);
				settings_text.setTextColor(ContextCompat.getColor(context, R.color.loginbg));
				if (fg4 == null) {
					// Unlike the other pages, Fragment4 is built without the handler.
					fg4 = new Fragment4();
					transaction.add(R.id.content, fg4);
				} else {
					transaction.remove(fg4);
					fg4 = new Fragment4();
					transaction.add(R.id.content, fg4);
				}
				break;

			case 5:
				settings_image.setImageResource(R.drawable.ic_configurar_on_menu);
				settings_text.setTextColor(ContextCompat.getColor(context, R.color.loginbg));
				if (fg6== null) {
					fg6 = new Fragment6(handler);
					transaction.add(R.id.content, fg6);
				} else {
					transaction.remove(fg6);
					fg6= new Fragment6(handler);
					transaction.add(R.id.content, fg6);
				}
				break;
			default:
				break;
		}
		// commit is asynchronous, so the added fragments are attached after this method returns.
		transaction.commit();
	}

	/**
	 * Only fg2 is hidden without removal; the others are hidden and removed so setChioceItem can
	 * add new ones.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fg1 != null) {
			transaction.hide(fg1);
			transaction.remove(fg1);//防止切换界面的时候buuton的状态可变性
		}
		if (fg2 != null) {
			transaction.hide(fg2);
		}
		if (fg3!= null) {
			transaction.hide(fg3);
			transaction.remove(fg3);
		}
		if (fg4 != null) {
			transaction.hide(fg4);
			transaction.remove(fg4);
		}
		if(fg6!= null){
			transaction.hide(fg6);
			transaction.remove(fg6);
		}
	}

	public void clearChioce() {
		course_image.setImageResource(R.drawable.ic_dispositivos_off);
		course_layout.setBackgroundColor(white);
		course_text.setTextColor(ContextCompat.getColor(context, R.color.lightgrey));

		found_image.setImageResource(R.drawable.ic_galeria_off);
		found_layout.setBackgroundColor(white);
		found_text.setTextColor(ContextCompat.getColor(context, R.color.lightgrey));

		settings_image.setImageResource(R.drawable.ic_configurar);
		settings_layout.setBackgroundColor(white);
		settings_text.setTextColor(ContextCompat.getColor(context, R.color.lightgrey));
	}
	/**
	 * Back is always consumed, so the default back handling never finishes this activity; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRetVal = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitBy2Click();// 调用双击退出函数
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return supRetVal;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// On a settings sub-page, back returns to the settings tab and never arms the exit.
		if(currFragmentIndex==3||currFragmentIndex==4||currFragmentIndex==5)
		{
			setChioceItem(2);
		}else
		{
			// A second press within 2000 ms of the first, while isExit is still true, runs the
			// shutdown below; a later press only arms it again.
			if (isExit == false) {
				isExit = true; // 准备退出
				xToast.makeText(this, getResources().getString(R.string.exit)).show();
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
			} else {
				// The stop flag is set before stopService so that the service stops handling new
				// messages from other WiFi devices.
				SocketService.stop=true;//执行停止接收线路中其他wifi新消息
				Intent socketIntent=new Intent();
				socketIntent.setClass(this, SocketService.class);
				stopService(socketIntent);
				WiFiUtil.disconnect(context);
				if(Utils.connectId!=-99999999)
				{
					// Re-enabling the network is wrapped so that a failure cannot prevent the exit
					// that follows.
					try
					{
						WiFiUtil.enadbleNetWork(context, Utils.connectId);
					}catch(Exception e)
					{
						
					}
				}
				TableDeviceInfoUtil util=new TableDeviceInfoUtil(this);
				util.delete("1", "1");//删除所有
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays up until handler case 8 dismisses
	 * the instance held in the dialog field.
	 */
	public void showDialogAddBtn(){
		dialog=new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆圈的形式
		dialog.setCancelable(false);//不可按返回键取消
		dialog.setCanceledOnTouchOutside(false);//不能通过点击Dialog外部取消
		dialog.setMessage(getResources().getString(R.string.refresh_ing));//对话框信息
		dialog.show();

	}

	/**
	 * 正在录影时停止录影
	 * */
	private void setRecordStop(){
		new Thread()
		{
			@Override
			public void run() {
				// submitGetData returns the response body, so this thread waits for it. RecordStop
				// is sent only when the status parses to 1.
				String xml=HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
				ParseXml p=new ParseXml();
				if(p.readStringXmlOut(xml)==1)
				{
					HttpUtils.submitGetData(HttpUtils.RecordStop);
				}
			}
		}.start();
	}

	/**
	 * 跳转到播放界面的延时线程
	 * */
	class toPlayerThread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				handler.sendEmptyMessage(9);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 连接网络设备然后挂上socket
	 * */
	class addDeviceThread extends Thread
	{
		@Override
		public void run() {
			String ssid= WiFiUtil.getConnectedSSID(context);
			if(ssid!=null&&!"".equals(ssid))
			{
				ssid=ssid.substring(1, ssid.length()-1);
				String xml=HttpUtils.submitGetData(HttpUtils.GetDeviceInvilible);
				ParseXml p=new ParseXml();
				String v=p.readStringXmlOutString(xml);
				Log.i("StartActivity","\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d6\u00a4\u00ef\u00bf\u00bd\u00c7\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8:"+v);
				if("ZXKJ518".equals(v))
				{

					String xml2=HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
					ParseXml p2=new ParseXml();
					int v2=p2.readStringXmlOut(xml2);
					Log.i("StartActivity","\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d6\u00a4\u00ef\u00bf\u00bd\u00c7\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00bb\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00bc\u00ef\u00bf\u00bd:"+v2);
					if(v2>0)
					{
						String xml1=HttpUtils.submitGetData(HttpUtils.isOnRecord);
						ParseXml p1=new ParseXml();
						int v1=p1.readStringXmlOut(xml1);
						Log.i("StartActivity","\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d6\u00a4\u00ef\u00bf\u00bd\u00c7\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c2\u00bc\u00d3\u00b0:"+v1);
						if(v1==2)//录影的情况进行停止录影进行下载并开始录影
						{
							//停止录影
							HttpUtils.submitGetData(HttpUtils.RecordStop);
							//下载界面   将对应的截图并且将对应下载的文件创建起来进行下载
							String result1=HttpUtils.submitGetData(HttpUtils.oneKeyFile);
							// Both lists are fetched while recording is stopped and before
							// RecordStart, then handed to the download thread.
							String result2=HttpUtils.submitGetData(HttpUtils.FileList);
							//开始录影
							HttpUtils.submitGetData(HttpUtils.RecordStart);
							new Thread(new OneKeyDownloadThread(context,false,result1,result2)).start();
						}else
						{
							//文件下载
							new Thread(new OneKeyDownloadThread(context,false)).start();
						}
					}
					Log.i("StartActivity","\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cf\u00a2:"+ssid);
					TableDeviceInfoUtil dbutil=new TableDeviceInfoUtil(context);
					DeviceListViewEntity det=new DeviceListViewEntity();
					det.setDeviceName(ssid);
					det.setOnline(true);
					det.setSSID(ssid);
					det.setPassWord("");
					det.setFileNums(0);
					// Delete then insert keeps one row per SSID, as in onActivityResult.
					dbutil.delete("ssid", ssid);
					dbutil.insert(det);
					Utils.isDeviceConnect=true;
					Message msg=new Message();
					msg.what=8;
					msg.arg1=1;
					handler.sendMessage(msg);
				}else
				{
					Message msg=new Message();
					msg.what=8;
					msg.arg1=2;
					handler.sendMessage(msg);
				}
			}else
			{
				Message msg=new Message();
				msg.what=8;
				msg.arg1=2;
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 返回状态的消息监听
	 * */
	public class SocketReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(SOCKET_RCV))
			{
				if(intent.getExtras().getString("action").equals("RcvStr"))
				{
					String content=intent.getExtras().getString("content");
					ParseXml p=new ParseXml();
					int v=p.readStringXmlOut(content);
					Log.i(TAG, "-------------SocketReceiver---:"+v);
					Message me=new Message();
					me.what=2;
					me.arg1=v;
					handler.sendMessage(me);
				}
			}
		}
	}

	//离线录影下载   不在录影的情况下进行下载（单次下载）
	class onkeyPictureThread extends Thread
	{
		@Override
		public void run() {
			String xml1=HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
			ParseXml p1=new ParseXml();
			int v1=p1.readStringXmlOut(xml1);
			if(v1>0)//录影时进行停止录影
			{
				new Thread(new OneKeyDownloadThread(MainActivity.this,true)).start();
			}else
			{//否则无需停止直接录影
				new Thread(new OneKeyDownloadThread(MainActivity.this,false)).start();
			}
		}

	}
	/**
	 * Handler
	 * */
	class UiHandler extends Handler
	{

		   public UiHandler(){};
		    public UiHandler(Looper looper) 

		    {
		        super(looper);
		    }

			/**
			 * 消息处理
			 */
			public void handleMessage(Message msg)
		    {
		    	Log.d("UiHandler", "handleMessage......:"+msg.what);

				super.handleMessage(msg);
		    	int what=msg.what;

				switch(what)
		    	{
		    	case 1://更新标题
		    		updateActionBar(1);

		    		updateActionBarMenu(1);
		    		break;
		    	case 2://开始停止录车
		    		// Codes from SocketReceiver: 1 starts recording, 2 stops it, 3 and 6
		    		// disconnect WiFi and refresh the device list, -33 starts recording again, and
		    		// -34 starts the offline download; -11, -32 and other values do nothing.
		    		int res=msg.arg1;
		    		Log.d("info", "handleMessage......:"+msg.arg1);
		    		if(res==1)
			    	{
		    			//开始录影
		    			new Thread(new ServiceOperationThread(HttpUtils.RecordStart)).start();
			    	}else if(res==2)
			    	{
		    			//停止录影
		    			new Thread(new ServiceOperationThread(HttpUtils.RecordStop)).start();
			    	}else if(res==3)
			    	{//TCP异常
			    		WiFiUtil.disconnect(context);
			    		isOnline=true;
			    		fg1.refreshDeivceList();
			    	}else if(res==6)
			    	{
			    		WiFiUtil.disconnect(context);
			    		isOnline=true;
			    		fg1.refreshDeivceList();
			    	}else if(res==-11)
			    	{
			    		break;
			    	}else if(res==-32||res==-33)//停止录影使用（不透传或真的离线状态）
			    	{
			    		if(res==-33)//这是点了停止录影按钮的处理事件
			    		{
							// The HTTP call runs on its own thread because this handler runs on
							// the main thread.
							new Thread()
							{
								@Override
								public void run() {

									try {
										HttpUtils.submitGetData(HttpUtils.RecordStart);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
	    				
			    	}else if(res==-34)//离线下载照片视频
			    	{
			    		new Thread(new onkeyPictureThread()).start();
			    	}
		    		break;
					// Case 4 opens sub-page 3, and case 6 opens sub-page 5.
					case 4://swipbacketoset
						setChioceItem(3);
						break;
					case 6:
						setChioceItem(5);
						break;
					case 7:
						// Sets the resources' locale to English, then relaunches the app's launch
						// intent with CLEAR_TOP and finishes this instance, so screens rebuild
						// with the new locale.
						int position=msg.arg1;
						if(position==0){
							Locale locale= Locale.ENGLISH;
							Locale.setDefault(locale);
							Configuration config=getBaseContext().getResources().getConfiguration();
							config.locale=locale;
							getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
						}
						else {
							Locale locale= Locale.ENGLISH;
							Locale.setDefault(locale);
							Configuration config=getBaseContext().getResources().getConfiguration();
							config.locale=locale;
							getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
						}
						Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

						break;
					case 8://上网连接
						// dialog.dismiss relies on showDialogAddBtn having run first, which is the
						// case when addDeviceThread is started from the add item.
						int arg1=msg.arg1;
						TableDeviceInfoUtil util=new TableDeviceInfoUtil(context);
						ArrayList<DeviceListViewEntity> list= util.query();
						fg1.dataList.clear();
						fg1.dataList.addAll(initDeviceList(list));
						fg1.nofityData();
						dialog.dismiss();
						if(arg1==1)//可以连接上网络
						{
							new Thread(new toPlayerThread()).start();
						}else
						{
							// The search screen's result comes back to onActivityResult under
							// REQUEST_CODE.
							startActivityForResult(new Intent(context, DeviceSearchActivity.class), REQUEST_CODE);
						}
						break;
					case 9:
						// Reached from toPlayerThread after its 500 ms delay, from onCreate or
						// from case 8.
						Intent playerIntent=new Intent(context, PlayerActivity.class);
						startActivity(playerIntent);
						break;
				}
		    	
		    }
		
	}
}
