/*
 * Shows a list of remote file entries, marks those already recorded locally as downloaded, and
 * lets the user select entries to batch-download or delete. The selection lives in selectItem as
 * list positions stored as strings. ListItemChange, selectAll and selectCancel keep it in step
 * with each entity's select flag and show the bottom menu only while it is non-empty. Worker
 * threads and the adapter post messages to DownLoadImageHandler, which was created on the main
 * thread and updates the list, progress dialog and toasts by message code. localList is shared by
 * the fragment, the adapter (as listViewdatas) and the threads, and is swapped for a new list
 * after a delete.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.adapter.DownloadLocalListAdapter;
import com.Branomex.JACMotors.util.DownloadManager3;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;
import com.Branomex.JACMotors.view.xToast;
import com.Branomex.JACMotors.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadLockedFrag extends Fragment {
	public ListView listview;
	public ArrayList<SDCardFileEntity> localList;
	public View view;
	public Context context;
	public DownloadLocalListAdapter adapter;
	public  DownLoadImageHandler imageFragFHandler;
	/**
	 * Positions in localList as decimal strings; because they are Strings,
	 * remove(String.valueOf(i)) removes by value rather than by index.
	 */
	public ArrayList<String> selectItem;
	public LinearLayout downlayout;
	public ImageView downloadBtn;
	public ImageView deleteBtn;
	public TextView downloadselectnumber;
	public DecimalFormat df2=new DecimalFormat("###.00");
	public ProgressDialog dialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Empty constructor for the framework; only the other constructor sets localList, which
	 * onCreateView needs.
	 */
	public DownLoadLockedFrag(){
		
	}
	/**
	 * The caller's list is kept by reference, so initDataList and the selection methods change the
	 * caller's entities.
	 */
	@SuppressLint("ValidFragment") public DownLoadLockedFrag(ArrayList<SDCardFileEntity> localList){
		this.localList=localList;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = view.findViewById(R.id.downloadlistview);
		// context comes from the inflated view and is used by initDataList, the dialogs and the
		// toasts, so it must be set before initDataList runs.
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout=view.findViewById(R.id.down_menu);
		downloadBtn=view.findViewById(R.id.downloadBtn);
		deleteBtn=view.findViewById(R.id.deleteBtn);
		downloadselectnumber=view.findViewById(R.id.downloadselectnumber);
		
		// Runs before the adapter is built, so entities already carry their finished status and
		// local name when first drawn.
		initDataList();
		Log.i("downloadImageFramg", String.valueOf(localList.size()));
		
		adapter=new DownloadLocalListAdapter(DownLoadLockedFrag.this,localList,imageFragFHandler,imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(view.getContext().getApplicationContext()).build();
		imageLoader.init(config);
		// Pauses image loading while the list is scrolled and while it is flung, as the two true
		// arguments ask.
		OnScrollListener onScrollListener = new PauseOnScrollListener(imageLoader, true, true);
		listview.setOnScrollListener(onScrollListener);
		// selectItem exists only after onCreateView, so the selection methods and handler cases 2,
		// 3 and 9 rely on it having run.
		selectItem=new ArrayList<String>();
		setDeletBtnOnclick();
		setDownloadBtnOnclick();
		return view;
	}
	/**
	 * Each call builds a new horizontal progress dialog; the back key cancels it but a touch
	 * outside does not, and both listeners do nothing.
	 */
	public void initDialog() {
		dialog=new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
			}
		});
	}
	public void initDataList(){
		// mark entries already recorded as downloaded
		TableDownloadFileInfoUtil table=new TableDownloadFileInfoUtil(context);
		// Keys returned by the table are name and time concatenated; for example name "IMG1.JPG"
		// and time "1200" match the key "IMG1.JPG1200", and entries with no key are left
		// unchanged.
		List<String> tablelist=table.query();
		for(int i=0;i<localList.size();i++){
			SDCardFileEntity entity=localList.get(i);
			String name=entity.getName();
			String time=entity.getTime();
			
			if(tablelist.contains(name+time)){
				entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_FINISH);
				entity.setLocalname(table.queryLocalName(name, time));
			}
		}
	}
	/**
	 * 设置删除按钮的响应
	 */
	public void setDeletBtnOnclick() {
		// The positive button carries the cancel label and does nothing, while the negative button
		// carries the confirm label and starts the delete.
		deleteBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);  
				View dview = inflater.inflate(R.layout.notice_dialog, null);
               TextView t1=dview.findViewById(R.id.dialog_title1);
               t1.setText(context.getResources().getString(R.string.confirm_delete_file));
				new AlertDialog.Builder(context)
                .setTitle(null)
                .setView(dview)
                .setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	
                    }  
                })
                .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	// deleteThread is constructed here on the main thread, so its chosen copy
                    	// is the selection at the moment of confirming.
                    	new Thread(new deleteThread()).start();
                    }  
                }).show(); 
			}
			
		});
	}
  
	
	public void setDownloadBtnOnclick() {
		
		downloadBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);  
				View dview = inflater.inflate(R.layout.notice_dialog, null);
               TextView t1=dview.findViewById(R.id.dialog_title1);
               t1.setText(context.getResources().getString(R.string.confirm_download_file));
				new AlertDialog.Builder(context)
                .setTitle(null)
                .setView(dview)
                .setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	
                    }  
                })
                .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	// The live selectItem is passed and is not cleared here; only the menu is
                    	// hidden, while handler case 9 clears the entity flags and the selection.
                    	adapter.batchDownload(selectItem);
                    	downlayout.setVisibility(View.GONE);;
                    }  
                }).show(); 
			}
			
		});
	
	}
	
	/**
	 * Expects the caller to have set the entity's select flag already; for example, with index 3
	 * selected "3" is added once, and when deselected "3" is removed, which does nothing if it is
	 * absent.
	 */
	public void ListItemChange(int index){
		SDCardFileEntity sr = localList.get(index);
		boolean flag =sr.isSelect();
		
		if(flag){
			if(!selectItem.contains(String.valueOf(index))){
				selectItem.add(String.valueOf(index));//存储选中的item
			}
			
		}else{
			selectItem.remove(String.valueOf(index));//移除取消选中的
		}
		if(selectItem.size()>0){
			downlayout.setVisibility(View.VISIBLE);
		}else{
			downlayout.setVisibility(View.GONE);
		}
		// Shows the label text followed by the count, so two selections show the label plus "2".
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected)+selectItem.size());
	}
	public void selectAll() {
		for(int i=0;i<localList.size();i++){
			localList.get(i).setSelect(true);
			// The contains check keeps duplicates out, so after the loop the count is at least the
			// list size.
			if(!selectItem.contains(String.valueOf(i))){
				selectItem.add(String.valueOf(i));//存储选中的item
			}
		}
		adapter.notifyDataSetChanged();
		if(selectItem.size()>0){
			downlayout.setVisibility(View.VISIBLE);
		}else{
			downlayout.setVisibility(View.GONE);
		}
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected)+selectItem.size());
	}
	public void selectCancel() {
		for(int i=0;i<localList.size();i++){
			SDCardFileEntity sr = localList.get(i);
			sr.setSelect(false);
			// Only positions below the list size are removed, so any stale larger position would
			// stay in selectItem.
			if(selectItem.contains(String.valueOf(i))){
				selectItem.remove(String.valueOf(i));
			}
			
		}
		adapter.notifyDataSetChanged();
		if(selectItem.size()>0){
			downlayout.setVisibility(View.VISIBLE);
		}else{
			downlayout.setVisibility(View.GONE);
		}
	}
	public void notifyDataSetChange(){
		adapter.notifyDataSetChanged();
	}
	@SuppressLint("HandlerLeak")
	class DownLoadImageHandler extends Handler{
		public DownLoadImageHandler(){}
		public DownLoadImageHandler(Looper L){super(L);}
		
		@Override
		public void handleMessage(Message msg) {
			
			Log.d("DownLoadImageHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				ListItemChange(msg.arg1);
				break;
			case 3:
				// The new list replaces the field, so the adapter, later messages and the threads
				// all see the shortened list.
				localList=(ArrayList<SDCardFileEntity>) msg.obj;
				selectItem.clear();
				adapter.listViewdatas=localList;
				notifyDataSetChange();
				// Called after listViewdatas is replaced, so the adapter's index map is built from
				// the new list.
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				xToast.makeText(context, context.getResources().getString(R.string.delete_success)).show();
				break;
			case 4:
				int index =msg.arg1;
				int currprog =msg.arg2;
				// arg1 is a position in localList, so it must be sent against the current list;
				// after a delete, positions shift.
				SDCardFileEntity en=localList.get(Integer.valueOf(index));
				en.setDownProgress(currprog);
				adapter.listViewdatas=localList;
				notifyDataSetChange();
				break;
			case 7:
				int inde =msg.arg1;
				
				// Reads the entity from the adapter's list rather than the localList field.
				SDCardFileEntity dddd=  adapter.listViewdatas.get(inde);
				if(dialog==null){
					initDialog();
					dialog.setMessage("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"+dddd.getName());
					dialog.show();
					
				}else{
					// Any earlier dialog is dismissed and replaced, so only one progress dialog is
					// showing at a time.
					dialog.dismiss();
					initDialog();
					dialog.setMessage("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"+dddd.getName());
					dialog.show();
					
				}
				break;
			case 8:
				// Assumes case 7 has already created the dialog.
				dialog.dismiss();
				xToast.makeText(context, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd!").show();
				break;
			case 9:
				for(int i=0;i<selectItem.size();i++){
					// Each stored position is parsed back into an int to reach its entity before
					// its flag is cleared.
					String index2=selectItem.get(i);
					SDCardFileEntity en2=localList.get(Integer.valueOf(index2));
					en2.setSelect(false);
				}
				adapter.listViewdatas=localList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			case 10:
				xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
				break;
			case 11:
				xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file)).show();
				break;
			}
		}
	}
	
	/**  
	 * 删除选中的文件  
	 */   
	class deleteThread extends Thread {
		/**
		 * Overwritten by each file's parsed response, so the branch after the loop follows the
		 * last file's code.
		 */
		private int result=-1;
		private ArrayList<String> deleteFailList = new ArrayList<String>();
		/** The selection when the delete starts; taps meanwhile change selectItem, not this. */
		private ArrayList<String> chosen = new ArrayList<String>(selectItem);
		public void run() {
			Looper.prepare();
			for(int i=0;i<chosen.size();i++){
				String index=chosen.get(i);
				SDCardFileEntity en=localList.get(Integer.valueOf(index));
				// Backslashes become %5c before the path is placed into the URL template; for
				// example "A\B.JPG" becomes "A%5cB.JPG".
				String path=en.getPath().replace("\\", "%5c");
				String url =HttpUtils.deleteOneFile.replace("FileNameXXX", path);
				String xml= HttpUtils.submitGetData(url);
				ParseXml p=new ParseXml();
				// The parsed code is 0 on success; -4 is handled after the loop as a protected
				// file.
				result=p.readStringXmlOut(xml);
				if(result!=0){
					deleteFailList.add(index);
				}
			}
			// On 0, every selected position the camera deleted is dropped from a new list; -4
			// shows the protected-file notice and any other value shows the delete failure.
			if(result==0){
				ArrayList<SDCardFileEntity> newlist=new  ArrayList<SDCardFileEntity>();
				for(int i=0;i<localList.size();i++){
					SDCardFileEntity en=localList.get(i);
					// Keeps entries that were not chosen or whose delete failed; for example, with
					// four entries, chosen {"1","2"} and "2" failed, the new list holds old
					// positions 0, 2 and 3.
					if(!chosen.contains(String.valueOf(i)) || deleteFailList.contains(String.valueOf(i))){
						newlist.add(en);
					}
					
				}
				Message me=new Message();
				me.what=3;
				me.obj=newlist;
				// The handler takes the new list and clears selectItem, whose positions are the
				// old list's, then points the adapter at it and rebuilds its index map.
				imageFragFHandler.sendMessage(me);
			}else if(result==-4){
				imageFragFHandler.sendEmptyMessage(11);
			}else{
				imageFragFHandler.sendEmptyMessage(10);
			}
			
			
		}
	}
	/**
	 * Copies in 8192-byte chunks until read returns -1; both streams, the caller's input too, are
	 * closed at the end, also when the copy fails.
	 */
	public void inputstreamtofile(InputStream ins ,File file) throws Exception{
		OutputStream os = new FileOutputStream(file);
		int bytesRead = 0;
		int length=0;
		byte[] buffer = new byte[8192];
		try {
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				// The running total is used only for the log line.
				length+=bytesRead;
				Log.i("DownLoadImageHandler", length+"");
			    os.write(buffer, 0, bytesRead);
			}
		} finally {
			os.close();
			ins.close();
		}
	}
	
	
	class initfileList extends Thread{
		@Override
		public void run() {
			// Fetches a thumbnail for each entity in turn on this worker thread.
			for(int i=0;i<localList.size();i++){
				SDCardFileEntity entity=localList.get(i);
				String filename=entity.getName();
				InputStream input;
				// The suffix test is case-sensitive, so only names ending in upper-case ".MOV" use
				// the video thumbnail URL; every other name uses the image URL.
				if(filename.endsWith(".MOV")){
					input=HttpUtils.getInptStream(HttpUtils.getVideoFilesImage.replace("FileNameXXX", filename));
				}else{
					input=HttpUtils.getInptStream(HttpUtils.getImageFilesImage.replace("FileNameXXX", filename));
				}
				// decodeStream returns null when the data cannot be decoded, so an entity can be
				// left with a null bitmap.
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				entity.setBitmap(bitmap);
			}
			// A single refresh message is sent after every thumbnail has been fetched, so the list
			// redraws once rather than once for each file.
			Message me=new Message();
			me.what=1;
			imageFragFHandler.sendMessage(me);
		}
	}
}
