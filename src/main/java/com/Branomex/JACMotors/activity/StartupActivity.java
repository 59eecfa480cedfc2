/*
 * Shows a startup layout and, after about two seconds on a background timer, opens PlayerActivity
 * with an empty bundle and finishes itself. isTimeout is shared by the timer threads and stops
 * their loops once goMain has been called. Of the video callback methods, only the LAN one has a
 * body: it stores a DevInfo built from its arguments.
 */
package com.Branomex.JACMotors.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.vo.DevInfo;

import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallCack;
import x1.Studio.Core.OnlineService;

public class StartupActivity extends Activity implements IVideoDataCallCack {
	private OnlineService ons;
	private boolean isTimeout = true;
	private boolean isApMode = true;
	private DevInfo devInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_startup);
		new DelayTimerThread().start();
		
		
	}
	
	
	/**
	 * 跳转主页面
	 */
	private void goMain() {
		// If the activity is already finishing when a timer fires, PlayerActivity is not launched.
		if (isFinishing()) {
			return;
		}
 		Bundle mBundle=new Bundle();  
        Intent intent = new Intent();  
        intent.setClass(StartupActivity.this, PlayerActivity.class);  
        intent.putExtras(mBundle);  
        startActivity(intent);  
		finish();
	}


	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {


	}


	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

	}


	@Override
	public void OnCallbackFunForLanDate(String devid, String devType,
			int hkid, int channal, int stats,
			String audioType) {
		// Each LAN callback replaces devInfo, so only the latest reported device is kept.
		devInfo = new DevInfo(devid,hkid,devType,audioType);
	}


	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}
	



	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}


	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	class DelayTimerThread extends Thread{
		@Override
		public void run() {
			int i = 0;
			try {
				// Trace: it sleeps 1000 ms with i=0 and increments i to 1, then sleeps again; now
				// i==1, so isTimeout is cleared and goMain runs, about 2000 ms after start. An
				// exception ends the loop silently.
				while (isTimeout) {
					System.out.println(i);
					sleep(1000);
					if(i == 1){
						isTimeout = false;
						goMain();
						break;
					}
					i++;
				}
			} catch (Exception e) {
			}
		}
	}
	
	class RefreshTimerThread extends Thread{
		@Override
		public void run() {
			try {
				// isTimeout is set back to true first, so this loop runs even after an earlier
				// timer has cleared it. The timing is then the same as DelayTimerThread.
				isTimeout = true;
				int i = 0;
				while (isTimeout) {
					System.out.println(i);
					sleep(1000);
					if(i == 1){
						isTimeout = false;
						goMain();
						break;
					}
					i++;
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	
	/**
	 * 测试时限
	 */
	private void testTime(){
		Dialog dialog = new AlertDialog.Builder(StartupActivity.this)
		.setMessage("\u00b2\u00e2\u00ca\u00d4\u00b3\u00cc\u00d0\u00f2\u00d2\u00d1\u00b5\u00bd\u00c6\u00da")
		.setPositiveButton("\u00c8\u00b7\u00b6\u00a8", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes the dialog and finishes the activity.
				dialog.dismiss();
				finish();
			} 
		})
		.create();
		dialog.show();
	}
	
	
}
