/*
 * Shows one row per date group, each holding a grid of that group's media items, and routes taps
 * on grid items by mode. Each row's grid gets its own BitmapAdapter, cached in adapterMap by row
 * position and reused on later redraws. While a group's set flag is on, taps toggle item selection
 * and keep the shared Commend.deleteFileList of file names in step; otherwise the type chosen at
 * construction decides whether a tap opens an image pager, plays a video or, for type 3, does
 * either by file suffix. Before playing a video, the code checks the four DownloadManager classes'
 * static isDownloading flags.
 */
package com.Branomex.JACMotors.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.activity.ImagePagerActivity;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.DownloadManager1;
import com.Branomex.JACMotors.util.DownloadManager2;
import com.Branomex.JACMotors.util.DownloadManager3;
import com.Branomex.JACMotors.util.DownloadManager4;
import com.Branomex.JACMotors.util.Utils;
import com.Branomex.JACMotors.vo.BitmapEntity;
import com.Branomex.JACMotors.vo.BitmapTempEntity;
import com.Branomex.JACMotors.vo.PhotoListViewEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ListViewAdapter extends BaseAdapter{
	private ArrayList<PhotoListViewEntity> listViewdatas;
	private int type;
	LayoutInflater inflater;
	private Context context;
	/**
	 * Keyed by String.valueOf(position), so the cache holds one grid adapter for each row that has
	 * been drawn at least once.
	 */
	private HashMap<String, BitmapAdapter> adapterMap;
	/**
	 * While true, getView reuses a cached adapter; afterDeleteUpdate sets it false so that one
	 * getView builds a fresh adapter.
	 */
	private boolean flag=true;
	
	public ListViewAdapter(Context context,ArrayList<PhotoListViewEntity> list,
			int type,LayoutInflater inflater) {
		this.context=context;
		this.listViewdatas=list;
		this.type=type;
		this.inflater=inflater;
		this.adapterMap=new HashMap<String, BitmapAdapter>();
	}

	@Override
	public int getCount() {
		
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 进入选择模式
	 */
	public void setSelect(){
		// Redraws every cached grid so its items show the current selection state; rows never
		// drawn have no adapter here and pick up that state when first shown.
		Set<String> set=this.adapterMap.keySet();
		Iterator<String> it=set.iterator();
		while (it.hasNext()) {
			String s=it.next();
			BitmapAdapter adap=this.adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	/**
	 * 取消选择模式
	 */
	public void selectCancel(){
		Set<String> set=this.adapterMap.keySet();
		Iterator<String> it=set.iterator();
		while (it.hasNext()) {
			String s=it.next();
			BitmapAdapter adap=this.adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
		// Empties the shared list of selected file names after the redraw; the entities' own
		// select flags are not reset here.
		Commend.deleteFileList.clear();
	}
	
	/**
	 * 全选
	 */
	public void selectAll(){
		Set<String> set=this.adapterMap.keySet();
		Iterator<String> it=set.iterator();
		while (it.hasNext()) {
			String s=it.next();
			BitmapAdapter adap=this.adapterMap.get(s);
			// Only redraws cached grids; nothing here changes the entities, so their selection
			// state must already be set before this call.
			adap.notifyDataSetChanged();
		}
	}
	
	/**
	 * 下次getView时重建适配器，并刷新列表
	 */
	public void afterDeleteUpdate(){
		// The flag is restored by the first getView that follows, so only that one row gets a new
		// adapter; rows drawn after it reuse their cached ones.
		this.flag=false;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null; 
		PhotoListViewEntity le=listViewdatas.get(position);
		Log.i("info", "getView:"+position+"-"+le.getGridviewdatas().size());
		// Standard holder pattern: a recycled row view keeps its GridView and TextView lookups in
		// its tag.
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.photo_gridview, null);
			holder=new ViewHolder();
			holder.gridview=convertView.findViewById(R.id.GridView1);
			holder.textView=convertView.findViewById(R.id.gridTextView);
			convertView.setTag(holder);
			
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		BitmapAdapter adapter=this.adapterMap.get(String.valueOf(position));
		if (flag) {
			// A row drawn for the first time gets an adapter, which is cached so later redraws
			// reuse it.
			if (adapter==null) {
				adapter=new BitmapAdapter(context, le.getGridviewdatas(), inflater);
				this.adapterMap.put(String.valueOf(position), adapter);
			}
		}else {
			// Replaces the cached adapter for this position with one built from the group's
			// current data, then returns to reuse mode.
			adapter=new BitmapAdapter(context, le.getGridviewdatas(), inflater);
			this.adapterMap.put(String.valueOf(position), adapter);
			this.flag=true;
		}
		holder.gridview.setAdapter(adapter);
		
		// In selection mode the tap toggles selection; otherwise it depends on type. For a type
		// other than 1, 2 or 3, no listener is set, so a recycled grid keeps its earlier one.
		if (le.isSetFlag()) {
			holder.gridview.setOnItemClickListener(new changeSelectListener(le.getGridviewdatas(), adapter));
		}else {
			if (this.type==1) {
				// Each listener gets a copy built by convertList, holding the file name, path and
				// type of each item at the moment the row was drawn.
				holder.gridview.setOnItemClickListener(new iamgeListener(this.convertList(le.getGridviewdatas())));
			}else if(this.type==2){
				holder.gridview.setOnItemClickListener(new videoListener(this.convertList(le.getGridviewdatas())));
			}else if(this.type==3){
				holder.gridview.setOnItemClickListener(new lockedListener(this.convertList(le.getGridviewdatas())));
			}
		}
		Log.e("date", ""+le.getDate());
		holder.textView.setText(le.getDate());
		return convertView;
	}
	public class ViewHolder{
		public GridView gridview;
		public TextView textView;
	}
	
	/**
	 * 将BitmapEntity列表转换为BitmapTempEntity列表
	 */
	public ArrayList<BitmapTempEntity> convertList(ArrayList<BitmapEntity> list){
		// Keeps the original order, so an index in the result matches the tapped grid position.
		ArrayList<BitmapTempEntity> tempList=new ArrayList<BitmapTempEntity>();
		for (int i = 0; i < list.size(); i++) {
			BitmapEntity be=list.get(i);
			BitmapTempEntity bte=new BitmapTempEntity();
			bte.setFileName(be.getFileName());
			bte.setFilePath(be.getFilePath());
			bte.setType(be.getType());
			tempList.add(bte);
		}
		
		return tempList;
	}
	
	/**
	 * 照片监听
	 *
	 */
	class iamgeListener implements AdapterView.OnItemClickListener{
		ArrayList<BitmapTempEntity> list;
		public iamgeListener(ArrayList<BitmapTempEntity> list) {
			this.list=list;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Every image in the group is handed to the pager, and position picks the start page;
			// tapping the third of five items passes dataPosition 2.
			int size = list.size();
            String[] array = new String[size];
            for(int i = 0; i < size; i++){
            	BitmapTempEntity en = list.get(i);
            	String path="file://" + en.getFilePath();
                array[i] = path;
            }
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("dataArray", array);
            intent.putExtra("dataPosition", position);
            context.startActivity(intent);
           
		}
		
	}
	
	/**
	 * 视频监听
	 * 
	 *
	 */
	class videoListener implements AdapterView.OnItemClickListener{
		ArrayList<BitmapTempEntity> list;
		
		public videoListener(ArrayList<BitmapTempEntity> list) {
			this.list=list;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			
			
			// If any of the four managers is downloading, playback runs only from the dialog's
			// click listener, which first sets shutDownAll on each active manager.
			if (DownloadManager1.isDownloading||DownloadManager2.isDownloading||DownloadManager3.isDownloading||DownloadManager4.isDownloading) {
				Utils.alertDownloadingDialog(context, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DownloadManager1.isDownloading) {
							DownloadManager1.shutDownAll=true;
						}
						if (DownloadManager2.isDownloading) {
							DownloadManager2.shutDownAll=true;
						}
						if (DownloadManager3.isDownloading) {
							DownloadManager3.shutDownAll=true;
						}
						if (DownloadManager4.isDownloading) {
							DownloadManager4.shutDownAll=true;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);
						// position is declared final so this anonymous listener can read it when
						// the dialog is clicked.
						Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
						intent.setDataAndType(uri, "video/*");
						context.startActivity(intent);
					}
					
				});
			}else{
				// Nothing is downloading, so the file is opened at once with a video MIME type for
				// any matching player.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
			}
			
			
		}
		
	}
	/**
	 * 加密监听
	 *
	 */
	class lockedListener implements AdapterView.OnItemClickListener{
		ArrayList<BitmapTempEntity> list;
		public lockedListener(ArrayList<BitmapTempEntity> list) {
			this.list=list;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			BitmapTempEntity entity=list.get(position);
			// The suffix check is case-sensitive: "clip.MOV" plays as video, while "clip.mov" goes
			// to the image pager.
			if (entity.getFileName().endsWith(".MOV")) {
				if (DownloadManager1.isDownloading||DownloadManager2.isDownloading||DownloadManager3.isDownloading||DownloadManager4.isDownloading) {
					Utils.alertDownloadingDialog(context, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DownloadManager1.isDownloading) {
								DownloadManager1.shutDownAll=true;
							}
							if (DownloadManager2.isDownloading) {
								DownloadManager2.shutDownAll=true;
							}
							if (DownloadManager3.isDownloading) {
								DownloadManager3.shutDownAll=true;
							}
							if (DownloadManager4.isDownloading) {
								DownloadManager4.shutDownAll=true;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("oneshot", 0);
							intent.putExtra("configchange", 0);
							Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
							intent.setDataAndType(uri, "video/*");
							context.startActivity(intent);
						}
						
					});
				}else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
					intent.setDataAndType(uri, "video/*");
					context.startActivity(intent);
				}
			}else {
				// Only the tapped file is passed, so the pager shows a single page at index 0.
				String[] array=new String[1];
            	String path="file://" + entity.getFilePath();
                array[0] = path;
				        	
	            Intent intent = new Intent(context, ImagePagerActivity.class);
	            intent.putExtra("dataArray", array);
	            intent.putExtra("dataPosition", 0);
	            context.startActivity(intent);
			}
		}
		
	}
	
	/**
	 * 改变用户选择状态切换
	 *
	 */
	class changeSelectListener implements AdapterView.OnItemClickListener{
		ArrayList<BitmapEntity> list;
		BitmapAdapter adapter;
		public changeSelectListener(ArrayList<BitmapEntity> list,BitmapAdapter adapter) {
			this.list=list;
			this.adapter=adapter;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Flips the entity's select flag and adds or removes its file name in the shared list
			// to match.
			BitmapEntity en=list.get(position);
			if (en.isSelect()) {
				en.setSelect(false);
				Commend.deleteFileList.remove(en.getFileName());
			}else {
				en.setSelect(true);
				Commend.deleteFileList.add(en.getFileName());
			}
			// Redraws only this row's grid, so the tapped item shows its new state.
			adapter.notifyDataSetChanged();
		}
		
	}

}
