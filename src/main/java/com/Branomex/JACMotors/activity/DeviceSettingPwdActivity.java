/*
 * Lets the user set a new device password. The password must be at least 8 characters long and
 * match the confirmation field. A worker thread then sends it as a GET request and maps the parsed
 * XML result to Message.what 1 (result 0) or 2 (any other value). Unlike the rename screen, the
 * success work starts only once the handler receives 1: a second thread requests a Wi-Fi
 * reconnect, stores the password against the device named by the "devicename" extra, sets
 * RESULT_CODE and finishes. The fields password, oldName, dialog and handler are shared across
 * these threads.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.view.xToast;

import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

public class DeviceSettingPwdActivity extends BaseActivity {
	private EditText confirmPwd;
	private EditText newpwd;
	private Button saveBtn;
	private String newpwdStr;
	private String confirmpwdStr;
	private Context context;
	ProgressDialog dialog;
	updatePwdHandler handler;
	/**
	 * Result code for a successful password change; the name screen uses 10439581.
	 */
	final int RESULT_CODE = 10439582;
	private String password;
	
	private String oldName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    ActionBar actionBar = getActionBar();
	    
	    Resources res = getResources();
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setBackgroundDrawable(res.getDrawable(R.drawable.actionBarColor));
	    
	    context = this;
	    actionBar.setTitle(context.getResources().getString(R.string.setting_lable_device_password));
		setContentView(R.layout.device_setting_devicepwd);
		
		// Current name of the device
		Intent intent = this.getIntent();
		// oldName selects the local device row whose password is updated after success. The intent
		// must carry extras, or getExtras() returns null and this line throws.
		oldName = intent.getExtras().getString("devicename");
		
		newpwd = findViewById(R.id.edit_new_password);
		confirmPwd = findViewById(R.id.edit_confire_password);
		saveBtn = findViewById(R.id.saveDevicepwd);
		
		
		handler = new updatePwdHandler();

		// Save changes and get back
		saveBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				newpwdStr = newpwd.getText().toString();
				confirmpwdStr = confirmPwd.getText().toString();
				
				
				// The length test alone would exclude the empty string. For example, "abc12345" (8
				// characters) passes, while "abc1234" shows update_password_error2. Because length
				// is checked before matching, a short pair that also mismatches still gets error2.
				if(!"".equals(newpwdStr) && newpwdStr.length() >= 8 ){
					if(newpwdStr.equals(confirmpwdStr)){
						// Kept in a field because the success branch of the handler later reads it
						// for the local update.
						password = newpwdStr;
						initDialog();
						dialog.setMessage(context.getResources().getString(R.string.updateing));
						dialog.show();
						// updatePwdThread's constructor runs here on the main thread, so its toast
						// appears before the request starts.
						new Thread(new updatePwdThread(password)).start();
					}else {
						xToast.makeText(context, context.getResources().getString(R.string.update_password_error1)).show();
					}
				}else {
					xToast.makeText(context, context.getResources().getString(R.string.update_password_error2)).show();
				}
			}
		});
		
		newpwd.setFocusable(true);
		newpwd.setFocusableInTouchMode(true);
		newpwd.requestFocus();
		Timer timer = new Timer(); 
		// After 300 ms the task shows the keyboard for newpwd once, then cancels its own timer.
		timer.schedule(new TimerTask(){
	        public void run() {
	            InputMethodManager inputManager = 
	                                       (InputMethodManager)newpwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.showSoftInput(newpwd, 0);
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
	 * The Cancel button only dismisses the dialog; the request keeps running, and its result
	 * message is still handled.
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
		
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getResources().getString(R.string.cancer),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
			}
		});
	}
	
	class updatePwdHandler extends Handler {
		public updatePwdHandler(){
			
		}
		
		public updatePwdHandler(Looper looper){
			super(looper);
		}
		
		/**
		 * Created in onCreate, so it runs on the main thread. 1 is success and 2 is failure; other
		 * values are only logged.
		 */
		public void handleMessage(Message msg){
			Log.d("updatePwdHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			
			switch(msg.what){
			case 1:
				xToast.makeText(context, context.getResources().getString(R.string.updatesuccess)).show();
				dialog.dismiss();
				// Order on success: reconnect request, local password update, then result code and
				// finish. The success toast is shown before any of these run.
				new Thread(){
					public void run(){
						HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
						
						TableDeviceInfoUtil dbutil = new TableDeviceInfoUtil(context);
						// Arguments are (device name, new password), the reverse of updateName's
						// new-then-old order.
						dbutil.updatePwd(oldName, password);
						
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
	
	class updatePwdThread extends Thread {
		private String pwd;
		public updatePwdThread(String aPWD) {
			pwd = aPWD;
			// This long toast is shown when the worker object is built on the UI thread, before
			// any reply arrives.
			Toast.makeText(context, "Você está desconectado. Insira a nova senha de Wi-Fi para ter avesso ao aplicativo.", Toast.LENGTH_LONG).show();
		}

		public void run() {
			// Prepares a looper for this worker thread without ever running it.
			Looper.prepare();
			// The password is appended directly to HttpUtils.SetPassword, so it is sent exactly as
			// typed.
			String url = HttpUtils.submitGetData(HttpUtils.SetPassword + pwd);
			ParseXml sp = new ParseXml();
			int value = sp.readStringXmlOut(url);
			Log.i("updatePWD",String.valueOf(value));
			Message me = new Message();
			// Only a parsed value of 0 is treated as success; every other value reports failure.
			if(value == 0){
				me.what = 1;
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
