/*
 * Lets the user rename a device. The current name arrives in the "devicename" intent extra and is
 * shown selected for editing. On save, a worker thread sends the new name as a GET request, parses
 * the XML reply and reports to a main-thread handler through Message.what 1 (success) or 2
 * (failure). On success the worker first asks for a Wi-Fi reconnect and changes the stored device
 * row from oldName to newname; the handler then closes the dialog, shows a toast, sets RESULT_CODE
 * and finishes. The fields newname, oldName, dialog and handler are shared between the UI thread
 * and the worker.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.view.xToast;

import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

public class DeviceSettingNameActivity extends BaseActivity {
	private EditText nameText;
	private Button saveBtn;
	private Context context;
	updateNameHandler handler;
	ProgressDialog dialog;
	private String newname;
	private String oldName;
	/**
	 * Result code sent back to the caller after a successful rename; the password screen uses
	 * 10439582 instead.
	 */
	final int RESULT_CODE = 10439581;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden when the window opens; the delayed timer task below shows it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    ActionBar actionBar = getActionBar();
	    
	    Resources res = getResources();
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setBackgroundDrawable(res.getDrawable(R.drawable.actionBarColor));
	    context = this;
		actionBar.setTitle(context.getResources().getString(R.string.setting_lable_device_name));
		
		setContentView(R.layout.device_setting_devicename);
		
		handler = new updateNameHandler();
	    
		// Current name of the device
		nameText = findViewById(R.id.edit_name);
		saveBtn = findViewById(R.id.saveDeviceName);
		
		Intent intent = this.getIntent();
		// The launching intent must carry extras with "devicename"; if there are no extras,
		// getExtras() returns null and this line throws.
		oldName = intent.getExtras().getString("devicename");
		nameText.setText(oldName);
		
		// Selecting all the text lets the first keystroke replace the old name outright.
		Selection.selectAll(nameText.getText());

		// Save changes and get back
		saveBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				newname = nameText.getText().toString();
				// Only the exact empty string is rejected; a name made of spaces passes and is
				// sent as it is.
				if(!"".equals(newname)) {
					initDialog();
					// initDialog must run first because it creates the dialog configured here;
					// each save builds a new dialog.
					dialog.setMessage(context.getResources().getString(R.string.updateing));
					dialog.show();
					// The request runs off the main thread, and its outcome comes back only
					// through handler.
					new Thread(new updateNameThread(newname)).start();
				}else {
					xToast.makeText(context, context.getResources().getString(R.string.please_enter_name)).show();
				}
			}
		});
		
		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();
		// After 300 ms the task asks the input method to show the keyboard for nameText, then
		// cancels its own timer so it runs once.
		Timer timer = new Timer(); 
		timer.schedule(new TimerTask(){
	        public void run() {
	            InputMethodManager inputManager = 
	                                       (InputMethodManager)nameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.showSoftInput(nameText, 0);
	            timer.cancel();
	        }
	    }, 300);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	}
	
	/**
	 * Builds a cancellable spinner that ignores outside touches. Its negative button only
	 * dismisses the dialog and does not stop the worker, so the worker's later message is still
	 * handled.
	 */
	public void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancer),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
			}
		});
	}
	
	class updateNameHandler extends Handler {
		public updateNameHandler(){
			
		}
		
		public updateNameHandler(Looper looper){
			super(looper);
		}
		
		/**
		 * Runs on the main thread, because the handler is created in onCreate. what 1 means
		 * success and 2 means failure; any other value is only logged.
		 */
		public void handleMessage(Message msg){
			Log.d("updateNameHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				dialog.dismiss();
				xToast.makeText(context, context.getResources().getString(R.string.updatesuccess)).show();
				
				new Thread(){
					public void run(){
						Intent in = new Intent();
						((Activity) context).setResult(RESULT_CODE, in);
						((Activity) context).finish();
					}
				}.start();
				break;
			case 2:
				xToast.makeText(context, context.getResources().getString(R.string.updatefaild)).show();
				dialog.dismiss();
				break;
			}
		}
	}
	
	class updateNameThread extends Thread {
		private String name;

		public updateNameThread(String aName) {
			name = aName;
		}

		public void run() {
			// Gives this worker thread a looper so looper-bound objects can be created on it;
			// loop() is never called.
			Looper.prepare();
			// The name is appended directly to HttpUtils.SetSSID, so the request carries it
			// exactly as typed.
			String url = HttpUtils.submitGetData(HttpUtils.SetSSID + name);
			ParseXml sp = new ParseXml();
			// readStringXmlOut reduces the reply to an int; 0 counts as success, and any other
			// value as failure.
			int value = sp.readStringXmlOut(url);
			Log.i("updateSSID",String.valueOf(value));
			Message me = new Message();
			if(value == 0){
				me.what = 1;
				// The reconnect request is sent only after a successful rename, and its reply is
				// ignored.
				HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
				
				TableDeviceInfoUtil dbutil = new TableDeviceInfoUtil(context);
				// Arguments are (new name, old name): the row stored as oldName becomes newname.
				dbutil.updateName(newname, oldName);
				
				try {
					// Delays the success message by 600 ms; an interrupt only prints the trace,
					// and the message is sent early.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				me.what = 2;
			}
			handler.sendMessage(me);
		}
	}
	
	
	protected void onDestroy(){
		super.onDestroy();
	}
}
