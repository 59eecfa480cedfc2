/*
 * Lists the video files of one folder in groups keyed by a day string, with the highest key first,
 * and lets the user select, delete, share or save them. onCreateView and onResume build the groups
 * with initAdapterList, hand them to a ListViewAdapter and start AsyncLoadedImage to fill in
 * thumbnails. The selection lives in the shared static Commend.deleteFileList, which holds file
 * names. The delete, share and save actions join those names to folder() to reach the files.
 * Deleting and saving empty the selection afterwards, and after a delete, deleteUpdate drops the
 * removed names from the groups and rebuilds the adapter.
 */
package com.Branomex.JACMotors.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.adapter.ListViewAdapter;
import com.Branomex.JACMotors.util.BitmapUtil;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;
import com.Branomex.JACMotors.view.xToast;
import com.Branomex.JACMotors.vo.BitmapEntity;
import com.Branomex.JACMotors.vo.PhotoListViewEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

public class LocalVideoFrag extends Fragment{
	
	/**
	 * Kept so that later adapter rebuilds can reuse the inflater from onCreateView.
	 */
	public  LayoutInflater inflatere;
	public ListView listview;
	public Context context;
	public ArrayList<PhotoListViewEntity> listViewdatas;
	public ListViewAdapter adapter;
	public  LinearLayout downloadMenu;
	public ImageView downloadBtn,deleteBtn;
	/**
	 * Side length in pixels of each square thumbnail, a quarter of the screen width: a 1080 pixel
	 * wide screen gives 270.
	 */
	private int imageWeight;
	/**
	 * Set by initAdapterList; the delete and save handlers read folder() again into their own
	 * locals.
	 */
	private String rootPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.photo_listview,container, false);
		inflatere = inflater;
		context = view.getContext();
		WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		imageWeight = width/4;

		listViewdatas = new ArrayList<PhotoListViewEntity>();
		listview = view.findViewById(R.id.listview);

		downloadMenu = view.findViewById(R.id.down_menu);
		downloadBtn = view.findViewById(R.id.downloadBtn);
		downloadBtn.setImageResource(R.drawable.ic_compartilhe_footer);
		deleteBtn = view.findViewById(R.id.deleteBtn);

		// The groups must be filled before the adapter and the task are made, since
		// AsyncLoadedImage copies listViewdatas when it is constructed.
		initAdapterList();
		adapter = new ListViewAdapter(context,listViewdatas,2,inflatere);
		listview.setAdapter(adapter);

        deleteBtn.setVisibility(View.VISIBLE);  //显示删除按钮
		downloadMenu.setVisibility(View.GONE);

		// The id chooses the case in buttonOnclickListener.onClick: 0 deletes the selection and 1
		// shares it.
		deleteBtn.setOnClickListener(new buttonOnclickListener(0));
		downloadBtn.setOnClickListener(new buttonOnclickListener(1));
		AsyncLoadedImage loadImage = new AsyncLoadedImage();
		loadImage.execute();

		return view;
	}


	/** The folder this page lists. */
	protected String folder() {
		// The delete, share and save handlers join selected names to this value, so it must name
		// the folder the list was built from.
		return FileUtil.VIDEO_FILE_PATH;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the shared flag is set, the list is reread from disk, a new adapter is attached and
		// thumbnails load again. Resetting the flag makes later resumes skip this.
		if(Commend.fresh_Local_Video){
			listViewdatas.clear();
			// initAdapterList appends to listViewdatas, so the clear above keeps groups from
			// appearing twice.
			initAdapterList();
			adapter = new ListViewAdapter(context,listViewdatas,2,inflatere);
			listview.setAdapter(adapter);
			AsyncLoadedImage loadImage = new AsyncLoadedImage();
			loadImage.execute();
			Commend.fresh_Local_Video = false;
		}
	}

	/**
	 * Enters selection mode: each group is flagged and redrawn, then every item is flagged as
	 * selectable. It does not change which items are selected.
	 */
	public void setSelect(){
		downloadMenu.setVisibility(View.GONE);
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			en.setSetFlag(true);
		}
		adapter.notifyDataSetChanged();
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			ArrayList<BitmapEntity> enl = en.getGridviewdatas();
			for(int j =0; j<enl.size(); j++){
				BitmapEntity be = enl.get(j);
				be.setSelectFlag(true);
			}
		}
		adapter.setSelect();
	}
	/**
	 * Leaves selection mode: it unflags each group, and it also unselects and unflags every item.
	 */
	public void setCancel(){
		downloadMenu.setVisibility(View.GONE);
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			en.setSetFlag(false);
		}
		adapter.notifyDataSetChanged();
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			ArrayList<BitmapEntity> enl = en.getGridviewdatas();
			for(int j =0; j<enl.size(); j++){
				BitmapEntity be = enl.get(j);
				be.setSelect(false);
				be.setSelectFlag(false);
			}
		}
		adapter.selectCancel();
	}
	/**
	 * Marks each item as selected, then lets the adapter update its own state.
	 */
	public void setSelectAll(){
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			ArrayList<BitmapEntity> enl = en.getGridviewdatas();
			for(int j =0; j<enl.size(); j++){
				BitmapEntity be = enl.get(j);
				be.setSelect(true);
			}
		}
		adapter.selectAll();
	}


	/**
	 * Two passes. The first removes every item whose name is in the selection. The second removes
	 * groups that were left empty: a group holding a and b loses both items and then disappears
	 * itself. A new adapter is attached afterwards.
	 */
	public void deleteUpdate(){

		for(int i=0; i<listViewdatas.size(); i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			ArrayList<BitmapEntity> enl = en.getGridviewdatas(); 
			// Removing through the iterator lets the list shrink while it is being walked; calling
			// enl.remove inside this loop would throw.
			for(Iterator<BitmapEntity> it = enl.iterator();it.hasNext();){

				BitmapEntity s = it.next(); 
				String name = s.getFileName();
				if(Commend.deleteFileList.contains(name)){
					it.remove();
				}
			}
		}
		for(Iterator<PhotoListViewEntity> it = listViewdatas.iterator();it.hasNext();){
			
			PhotoListViewEntity en = it.next();
			int enl = en.getGridviewdatas().size(); 
			if(enl == 0){
				it.remove();
			}
		}
		Commend.deleteFileList.clear();
		adapter = new ListViewAdapter(context,listViewdatas,2,inflatere);
		listview.setAdapter(adapter);
	}
	/**
	 * Scans folder() once and appends one group for each distinct key.
	 */
	public void initAdapterList(){
		
		rootPath = folder();
		System.out.println(rootPath);
		File file = new File(rootPath);
		Hashtable<String,ArrayList<BitmapEntity>> map = new Hashtable<String,ArrayList<BitmapEntity>>(); 
		ArrayList<String> datelist = new ArrayList<String>();
		// A folder that is missing or is not a directory yields no groups and an empty list.
		if(file.isDirectory()){
			File [] files = file.listFiles();
			try {
				// If listFiles returns null, reading length throws and the catch logs it. An
				// exception part way through keeps the groups already built.
				for(int i=0; i<files.length; i++){
					String fileName = files[i].getName();
					String filePath = files[i].getAbsolutePath();
					// The key is the first 8 characters after underscores are removed, the day of
					// a yyyyMMdd name: "12_345678.mp4" gives "12345678". A shorter name is its
					// own key.
					String date = fileName.replace("_", "");
					date = date.substring(0, Math.min(8, date.length()));
					
					// Each key gets its list on first sight, and datelist records each key once.
					ArrayList<BitmapEntity> temp = map.get(date);
					if(temp ==null){
						temp = new ArrayList<BitmapEntity>();
						map.put(date, temp);
						datelist.add(date);
					}
					BitmapEntity entity = new BitmapEntity();
					entity.setFileName(fileName);
					entity.setFilePath(filePath);
					
					temp.add(entity);
				}
				}catch (Exception e){
				Log.e("asas",""+e);
				e.printStackTrace();
			}
		}
		
		// Sorting and then reversing orders the keys as strings from high to low: "12345679" comes
		// before "12345678".
		Collections.sort(datelist);
		Collections.reverse(datelist);
		for(int i=0; i< datelist.size(); i++){
			String key = datelist.get(i);
			ArrayList<BitmapEntity> te = map.get(key);
			PhotoListViewEntity le = new PhotoListViewEntity();
			le.setDate(key);
			le.setGridviewdatas(te);
			listViewdatas.add(le);
		}
	}

	public void downloadFunc(){
		if (Commend.deleteFileList.size()==0) {
			xToast.makeText(this.context,
					this.context.getResources().getString(R.string.unselect_file))
					.show();
		}else{

			View dview = LayoutInflater.from(this.context).inflate(R.layout.notice_dialog, null);
			TextView t1 = dview.findViewById(R.id.dialog_title1);
			t1.setText("Salvar no dispositivo");
			// The positive button carries the cancel label and does nothing. The negative button
			// carries the confirm label and does the work.
			new AlertDialog.Builder(this.context).setTitle(null).setView(dview).
					setPositiveButton(this.context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setNegativeButton(this.context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

							int count=0;
							File f;
							String rootPath = folder();
							TableDownloadFileInfoUtil infoUtil = new TableDownloadFileInfoUtil(context);
							for(int j=0;j<Commend.deleteFileList.size();j++){
								Log.i("info", rootPath+Commend.deleteFileList.get(j));
								f = new File(rootPath+Commend.deleteFileList.get(j));
								// addVideo returns "true" whatever the insert does, so every
								// selected file is counted.
								if (addVideo(f) != null)
									count++;
								Log.e("count", count+"  ghgh"+Commend.deleteFileList.size());
								// count rises by one per file, so the sizes match on the last
								// file. With 3 names that is the third. updatelist then empties
								// the selection, which ends the loop.
								if (String.valueOf(count).equals(String.valueOf(Commend.deleteFileList.size()))){
									updatelist();
								}
							}

						}
					}).show();

		}
	}

	/**
	 * Clears the selection flags and Commend.deleteFileList and shows a toast.
	 */
	private void updatelist(){
		// Resets the same flags as setCancel but keeps the groups and adapter, since saving
		// changes no files.
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			en.setSetFlag(false);
		}
		adapter.notifyDataSetChanged();
		for(int i =0;i<listViewdatas.size();i++){
			PhotoListViewEntity en = listViewdatas.get(i);
			ArrayList<BitmapEntity> enl = en.getGridviewdatas();
			for(int j =0; j<enl.size(); j++){
				BitmapEntity be = enl.get(j);
				be.setSelect(false);
				be.setSelectFlag(false);
			}
		}

		Commend.deleteFileList.clear();
		Toast.makeText(context,"Guardado no dispositivo",Toast.LENGTH_SHORT).show();

	}

	private void updaterefresh(){
		// Drops the selection and attaches a new adapter over the same groups without rereading
		// the folder.
		Commend.deleteFileList.clear();
		adapter = new ListViewAdapter(context,listViewdatas,2,inflatere);
		listview.setAdapter(adapter);
	}

	public void deletefunc(){
		if (Commend.deleteFileList.size() == 0) {
			xToast
					.makeText(
							this.context,
							this.context
									.getResources()
									.getString(
											R.string.unselect_file))
					.show();
		} else {
			View dview = LayoutInflater.from(this.context)
					.inflate(R.layout.notice_dialog, null);
			TextView t1 = (TextView) dview
					.findViewById(R.id.dialog_title1);
			t1.setText(this.context.getResources().getString(
					R.string.confirm_delete_file));
			// As in downloadFunc, the cancel label is on the positive button and the confirm label
			// is on the negative one.
			new AlertDialog.Builder(this.context)
					.setTitle(null)
					.setView(dview)
					.setPositiveButton(
							this.context.getResources()
									.getString(R.string.cancer),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(
							this.context.getResources().getString(
									R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									File f;
									String rootPath = folder();
									TableDownloadFileInfoUtil infoUtil = new TableDownloadFileInfoUtil(
											context);
									boolean flag;
									// After remove(j--), j points again at the name that slid into
									// the removed slot. With [a, b], if a fails, the list becomes
									// [b] and b is tried next.
									for (int j = 0; j < Commend.deleteFileList
											.size(); j++) {
										Log.i("info",rootPath + Commend.deleteFileList.get(j));
										f = new File(rootPath+ Commend.deleteFileList.get(j));
										// The database row is removed only when the file was
										// really deleted; a file that was not leaves the
										// selection, so deleteUpdate keeps it listed.
										flag = f.delete();
										if(flag)
                                            infoUtil.delete("localname",Commend.deleteFileList.get(j));
										else
											Commend.deleteFileList.remove(j--);
									}
									// Removes the deleted names from the groups, then empties the
									// selection.
									deleteUpdate();
								}
							}).show();
		}
	}

	/**
	 * Makes the thumbnails on a background thread, from the groups as they stand when the task is
	 * made. A file with no thumbnail keeps its entry, with no picture.
	 */
	class AsyncLoadedImage extends AsyncTask<Object,Object,Object>{
		/**
		 * The lists are new, so clearing or rebuilding listViewdatas while the task runs does not
		 * disturb this loop. They still hold the same BitmapEntity objects, so a bitmap set here
		 * shows up in the adapter's entries.
		 */
		private ArrayList<PhotoListViewEntity> groups = new ArrayList<PhotoListViewEntity>();
		{
			for (PhotoListViewEntity le : listViewdatas) {
				PhotoListViewEntity copy = new PhotoListViewEntity();
				copy.setGridviewdatas(new ArrayList<BitmapEntity>(le.getGridviewdatas()));
				groups.add(copy);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			for(int i=0; i< groups.size();i++){
				PhotoListViewEntity le = groups.get(i);
				ArrayList<BitmapEntity> bii = le.getGridviewdatas();
				for(int j=0; j<bii.size();j++){
					BitmapEntity be = bii.get(j);
					String path = be.getFilePath();
					Bitmap bms = BitmapUtil.getVideoThumbnail(path,imageWeight,imageWeight,3);
					if(bms!=null){
						be.setBitmap(bms);
						// Each loaded thumbnail triggers onProgressUpdate on the UI thread, which
						// redraws the list once per image.
						publishProgress();
					}
				}
			}
			return null;
		}
		@Override
		public void onProgressUpdate(Object... value){
			addImage();
		}
		@Override
		protected void onPostExecute(Object result){
			
		}
	}
	private void addImage(){
		adapter.notifyDataSetChanged();
	}
	/**
	 * The int given at construction picks the action: 0 for delete and 1 for share.
	 */
	class buttonOnclickListener implements View.OnClickListener{

		private int id;
		public buttonOnclickListener(int id){
			this.id=id;
		}
		@Override
		public void onClick(View v) {
			switch(id){
				case 0:
					if (Commend.deleteFileList.size()==0) {
						xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
					}else{

						View dview = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
						TextView t1 = dview.findViewById(R.id.dialog_title1);
						t1.setText(context.getResources().getString(R.string.confirm_delete_file));
						new AlertDialog.Builder(context).setTitle(null).setView(dview).
								setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										File f;
										String rootPath = folder();
										TableDownloadFileInfoUtil infoUtil = new TableDownloadFileInfoUtil(context);
										boolean flag ;
										// This is the same delete loop as in deletefunc: a name
										// whose file could not be deleted leaves the selection, so
										// deleteUpdate keeps that file listed.
										for(int j=0;j<Commend.deleteFileList.size();j++){
											Log.i("info", rootPath+ Commend.deleteFileList.get(j));
											f = new File(rootPath+Commend.deleteFileList.get(j));
											flag = f.delete();
											if(flag)
                                                infoUtil.delete("localname",Commend.deleteFileList.get(j));
											else
												Commend.deleteFileList.remove(j--);
										}
										deleteUpdate();
									}}).show();
					}
					break;
				case 1:
					Log.i("info", "--------------Share---------------");
					if (Commend.deleteFileList.size()==0) {
						xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
					}else if(Commend.deleteFileList.size()>1){
						xToast.makeText(context,context.getResources().getString(R.string.video_share)).show();
					}else{

						File file;
						Uri u;
						ArrayList<Uri> uris = new ArrayList<Uri>();
						String rootPath = folder();
						for(int j=0;j<Commend.deleteFileList.size();j++){
							file = new File(rootPath+ Commend.deleteFileList.get(j));

							u = Uri.fromFile(file);
							uris.add(u);
						}
						// This branch runs only with exactly one name, so uris has one entry and
						// ACTION_SEND is used.
						final boolean multiple = uris.size() > 1;
						Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE: Intent.ACTION_SEND);
						if (multiple) {
							intent.setType("*/*");
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						} else {
							intent.setType("*/*");
							intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
						}
						startActivity(Intent.createChooser(intent, "Share")); // 选择分享
					}
					break;
			}

		}

	}

	/**
	 * Adds a MediaStore video row that points at the file. The title is "JAC" followed by the
	 * file's path, so /x/a.mp4 gives "JAC/x/a.mp4". The fragment must be attached, since
	 * getActivity supplies the resolver.
	 */
	public String addVideo(File file) {
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Video.Media.TITLE, "JAC" + file);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		LocalVideoFrag.this.getActivity().getContentResolver().insert( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		return "true";
	}

}
