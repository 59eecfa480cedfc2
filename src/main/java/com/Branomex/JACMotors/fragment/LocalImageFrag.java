/*
 * Shows the images in FileUtil.IMAGE_FILE_PATH as a list of date groups, each holding a grid of
 * thumbnails, and lets the user share, delete or register the selected ones in the device gallery.
 * initAdapterList scans the folder into listViewdatas, and every rebuild wraps that same list in a
 * new ListViewAdapter bound to the listview. Selection lives in two places: flags on each
 * PhotoListViewEntity and BitmapEntity, toggled by setSelect, setCancel and setSelectAll, and the
 * static Commend.deleteFileList of file names, which this class only reads, trims and clears.
 * Share, delete and save each start by checking that name list, and delete and save clear it when
 * done so the next action starts empty.
 */
package com.Branomex.JACMotors.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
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
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class LocalImageFrag extends Fragment{
    private ListView listview;
    private LayoutInflater inflatere;
    public Context context;
    /**
     * One entry per date group, newest first; initAdapterList appends to it, so any reload must
     * clear it first, and every adapter built here is handed this same list object.
     */
    private ArrayList<PhotoListViewEntity> listViewdatas;
    /**
     * Thumbnail edge in pixels, a quarter of the screen width, used as both width and height when
     * thumbnails are loaded; on a 1080-pixel-wide screen it is 270.
     */
    private int imageWeight;
    public ListViewAdapter adapter;
    public LinearLayout downloadMenu;
    public ImageView downloadBtn,deleteBtn;
    /**
     * Set by initAdapterList to the scanned folder; the dialog handlers declare their own local
     * rootPath from the same constant.
     */
    private String rootPath;
    
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_listview, container, false);
        inflatere = inflater;
        // This context is the one used by every dialog, toast, adapter and intent launch in the
        // class.
        context = view.getContext();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer division, so any remainder of the width is dropped and four thumbnails of this
        // size fit across the screen.
        imageWeight = width / 4;
      
        listViewdatas=new ArrayList<PhotoListViewEntity>();
        listview = view.findViewById(R.id.listview);
        downloadMenu=view.findViewById(R.id.down_menu);
        downloadBtn=view.findViewById(R.id.downloadBtn);
        downloadBtn.setImageResource(R.drawable.ic_compartilhe_footer);
        deleteBtn=view.findViewById(R.id.deleteBtn);
        // The list is filled before the adapter is built, so the first layout already shows the
        // groups without a later notify.
        initAdapterList();
        adapter=new ListViewAdapter(context,listViewdatas,1,inflatere);
        listview.setAdapter(adapter);
        deleteBtn.setVisibility(View.VISIBLE);
        downloadMenu.setVisibility(View.GONE);
        // Id 0 routes to the delete branch of buttonOnclickListener and id 1 to the share branch,
        // which is why the download button got the share icon above.
        deleteBtn.setOnClickListener(new buttonOnclickListener(0));
        downloadBtn.setOnClickListener(new buttonOnclickListener(1));
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Reloads the image list from disk and rebinds the listview.
     */
    public void refreshList(){
        try {
            // Clearing first matters because initAdapterList only appends; without it each refresh
            // would duplicate every group. Any exception during the scan or rebind is printed and
            // leaves the list as far as it got.
            listViewdatas.clear();
            initAdapterList();
            adapter=new ListViewAdapter(context,listViewdatas,1,inflatere);
            listview.setAdapter(adapter);  
        }catch (Exception e){
            e.printStackTrace();
        }    
    }
    
    
    /**
     * Enters selection mode: hides the menu, marks every group and then every item as selectable,
     * and lets the adapter update its own state.
     */
    public void setSelect(){
    	downloadMenu.setVisibility(View.GONE);
        for (int i = 0; i < listViewdatas.size(); i++) {
        	listViewdatas.get(i).setSetFlag(true);
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < listViewdatas.size(); i++) {
        	PhotoListViewEntity en = listViewdatas.get(i);
        	ArrayList<BitmapEntity> enl = en.getGridviewdatas();
        	for(int j=0; j<enl.size(); j++){
        		BitmapEntity be = enl.get(j);
        		be.setSelectFlag(true);
        	}
        }
    	adapter.setSelect();
    }
    
    /**
     * Leaves selection mode by clearing both the selectable flag and the selected state of every
     * item, so nothing is still chosen when selection is reopened; Commend.deleteFileList itself
     * is not touched here.
     */
    public void setCancel(){
    	downloadMenu.setVisibility(View.GONE);
        for (int i = 0; i < listViewdatas.size(); i++) {
        	listViewdatas.get(i).setSetFlag(false);
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < listViewdatas.size(); i++) {
        	PhotoListViewEntity en = listViewdatas.get(i);
        	ArrayList<BitmapEntity> enl = en.getGridviewdatas();
        	for(int j=0; j<enl.size(); j++){
        		BitmapEntity be = enl.get(j);
        		be.setSelect(false);
        		be.setSelectFlag(false);
        	}
        }
    	adapter.selectCancel();
    }
    
    /**
     * Marks every item as selected in the entities, then lets the adapter apply the same to its
     * own state; menu visibility and selectable flags are left as they are.
     */
    public void setSelectAll(){
    		for (int i = 0; i < listViewdatas.size(); i++) {
            	PhotoListViewEntity en = listViewdatas.get(i);
            	ArrayList<BitmapEntity> enl = en.getGridviewdatas();
            	for(int j=0; j<enl.size(); j++){
            		BitmapEntity be = enl.get(j);
            		be.setSelect(true);
            	}
            }
     	adapter.selectAll();
    }
    
    /**
     * Empties the shared selection and rebinds the unchanged data with a new adapter in mode 2,
     * where every other rebind in this class uses mode 1.
     */
    public void updaterefresh(){
    	Commend.deleteFileList.clear();
    	adapter=new ListViewAdapter(context,listViewdatas,2,inflatere);
    	listview.setAdapter(adapter);
    }
    
    /**
     * Brings the in-memory list in line with a finished delete; Commend.deleteFileList must by
     * then hold only names whose files were removed, which both delete handlers ensure by dropping
     * names whose delete failed.
     */
    public void deleteUpdate(){
        // drop every entry whose file name is in Commend.deleteFileList
        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity en = listViewdatas.get(i);
            ArrayList<BitmapEntity> enl = en.getGridviewdatas();
            // Iterator.remove is used because removing by index inside a for loop over the same
            // list would skip the element after each removal.
            Iterator<BitmapEntity> it = enl.iterator();
            while (it.hasNext()) {
                BitmapEntity s = it.next();
                String name = s.getFileName();
                // contains compares with equals, so only an exact file name match, without any
                // folder part, removes an item.
                if (Commend.deleteFileList.contains(name)) {
                    it.remove();
                }
            }
        }
        // drop date groups that are now empty
        Iterator<PhotoListViewEntity> photoIterator=listViewdatas.iterator();
        while (photoIterator.hasNext()) {
            PhotoListViewEntity me2 = photoIterator.next();
            int en = me2.getGridviewdatas().size();
            if(en==0){
                photoIterator.remove();      
            }
        }
        // Cleared only after both passes, since the first pass reads it; a new adapter is then
        // bound to the trimmed groups.
        Commend.deleteFileList.clear();
        adapter=new ListViewAdapter(context,listViewdatas,1,inflatere);
        listview.setAdapter(adapter);
    }
    
    /**
     * Loads a thumbnail for every item off the UI thread and stores it on the entity, from the
     * groups as they stand when the task is made.
     */
    class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {
        /**
         * The initializer gives each group a new list holding the same BitmapEntity objects, so
         * later adds or removes on listViewdatas do not disturb the loop in doInBackground, while
         * setBitmap still reaches the entities the adapter displays.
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
            for(int i=0; i<groups.size(); i++){
            	PhotoListViewEntity le = groups.get(i);
            	ArrayList<BitmapEntity> bii = le.getGridviewdatas();
            	for(int j=0; j<bii.size(); j++){
            		BitmapEntity be = bii.get(j);
            		String path = be.getFilePath();
            		// Each thumbnail is requested as an imageWeight square, e.g. width and height
            		// both 270 on a 1080-pixel-wide screen.
            		Bitmap bms = BitmapUtil.getImageThumbnail(path, imageWeight,imageWeight);
            		be.setBitmap(bms);
            		// publishProgress after every item makes onProgressUpdate run on the UI
            		// thread, where addImage notifies the adapter, so thumbnails appear one at a
            		// time instead of all at the end.
            		publishProgress();
            	}
            }
            return null;
        }
        @Override
        public void onProgressUpdate(Object... value) {
        	addImage();
        }
        @Override
        protected void onPostExecute(Object result) {
        }
    }
    
    /**
     * Groups the files in the image folder by the date prefix of their names,
     * newest date first.
     */
    public void initAdapterList(){
        rootPath=FileUtil.IMAGE_FILE_PATH;
        System.out.println(rootPath);
        File file = new File(rootPath);
        Hashtable<String, ArrayList<BitmapEntity>> map=new Hashtable<String, ArrayList<BitmapEntity>>();
        
        ArrayList<String> datelist=new ArrayList<String>();
        // If the path is not a directory no files are read and listViewdatas gets no new groups,
        // so after a clear the list stays empty.
        if(file.isDirectory()){
            File[] files=file.listFiles();
            for(int i=0; i<files.length; i++){
                String fileName=files[i].getName();
                String filePath=files[i].getAbsolutePath();
                // The group key is the first 8 characters of the name once underscores are
                // removed, so "20190315_1200.jpg" becomes "201903151200.jpg" and groups under
                // "20190315". A name shorter than 8 characters after removal is its own key.
                String date = fileName.replace("_", "");
                date = date.substring(0, Math.min(8, date.length()));
                // The Hashtable finds a key's group, while datelist records each key once, when
                // first seen, because the Hashtable has no usable order of its own.
                ArrayList<BitmapEntity> temp=map.get(date);
                if(temp==null){
                    temp=new ArrayList<BitmapEntity>();
                    map.put(date, temp);
                    datelist.add(date);
                }
                BitmapEntity entity = new BitmapEntity();
                entity.setFileName(fileName);
                entity.setFilePath(filePath);
                temp.add(entity);
            }
        }
        // Sorting ascending then reversing gives descending string order, which for equal-length
        // digit keys is newest first: 20190315 and 20190401 end up as 20190401, 20190315. Keys
        // with letters or fewer characters just fall in plain character order.
        Collections.sort(datelist);
        Collections.reverse(datelist);
        for(int i=0; i<datelist.size(); i++){
            String key = datelist.get(i);
            Log.e("dateadapter", ""+datelist.get(i) + "  " + key);
            ArrayList<BitmapEntity> te=map.get(key);
            PhotoListViewEntity le=new PhotoListViewEntity();
            le.setDate(key);
            // The group takes the very list built in the map, so its items keep the order in which
            // listFiles returned them.
            le.setGridviewdatas(te);
            listViewdatas.add(le);
        }
    }

    /**
     * Runs from onProgressUpdate on the UI thread, which is where the adapter may be notified.
     */
    private void addImage(){
    	adapter.notifyDataSetChanged();
    }

    /**
     * Holds which action a button runs: 0 asks to delete the selected files, 1 shares them, and
     * any other id does nothing.
     */
    public class buttonOnclickListener implements View.OnClickListener{
          private int id;
          public buttonOnclickListener(int id){
              this.id=id;
              Log.e("delete",""+id);
          }

          @Override
          public void onClick(View v) {
              Log.e("delete", ""+id);
              switch(id){

              case 1:
                  Log.i("info", "--------------Share---------------");
                  if(Commend.deleteFileList.size()==0){
                      xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
                  }else if(Commend.deleteFileList.size()==1){
                      // The path is IMAGE_FILE_PATH followed directly by the name with no
                      // separator added, and a file-scheme Uri of it goes in EXTRA_STREAM.
                      Uri imageUri=Uri.fromFile(new File(FileUtil.IMAGE_FILE_PATH+Commend.deleteFileList.get(0)));
                      Log.d("share", "uri:" + imageUri);
                      Intent shareIntent = new Intent();
                      shareIntent.setAction(Intent.ACTION_SEND);
                      shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                      shareIntent.setType("image/*");
                      context.startActivity(Intent.createChooser(shareIntent, "Share To"));
                  }else{
                      // With two or more names, all their Uris go in one ACTION_SEND_MULTIPLE
                      // intent; sharing leaves Commend.deleteFileList as it is, so the selection
                      // survives a share.
                      final ArrayList<Uri> uriList = new ArrayList<Uri>();
                      final String path = FileUtil.IMAGE_FILE_PATH;
                      for (int i = 0; i < Commend.deleteFileList.size(); i++) {
                          uriList.add(Uri.fromFile(new File(path + Commend.deleteFileList.get(i))));
                      }
                      Intent shareIntent = new Intent();
                      shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                      shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uriList);
                      shareIntent.setType("image/*");
                      context.startActivity(Intent.createChooser(shareIntent, "Share To"));
                  }     
                  
                  break;
              case 0:
                  if(Commend.deleteFileList.size()==0){
                      xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
                  }else{
                      LayoutInflater inflater = LayoutInflater.from(context);
                      View dview = inflater.inflate(R.layout.notice_dialog, null);
                      TextView t1 = dview.findViewById(R.id.dialog_title1);
                      t1.setText(context.getResources().getString(R.string.confirm_delete_file));
                      // The confirm action sits on the negative button, while the positive button,
                      // labelled with R.string.cancer, only closes the dialog.
                      new AlertDialog.Builder(context)
                      .setTitle(null)
                      .setView(dview)
                      .setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog,
                                  int which) {

                          }
                      })
                      .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface,
                                  int i) {
                              String rootPath = FileUtil.IMAGE_FILE_PATH;
                              TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
                              for (int i2 = 0; i2 < Commend.deleteFileList.size(); i2++) {
                                  Log.i("info", rootPath + Commend.deleteFileList.get(i2));
                                  File f = new File(rootPath + Commend.deleteFileList.get(i2));
                                  // On success util.delete is called with "localname" and the
                                  // name; on failure the name leaves the list, so deleteUpdate
                                  // later hides only files that are really gone.
                                  boolean flag = f.delete();
                                  if (flag) {
                                      util.delete("localname", Commend.deleteFileList.get(i2));
                                  } else {
                                      // Stepping i2 back keeps the next name, now shifted into
                                      // slot i2, from being skipped: for [a, b, c] with b failing,
                                      // b is removed at i2 = 1, i2 drops to 0, the loop raises it
                                      // to 1 and c is checked.
                                      Commend.deleteFileList.remove(i2--);
                                  }
                              }
                              // refresh the listview without the deleted files
                              deleteUpdate();
                          }
                      }).show();
                  }
                   break;
              default:
                  break;
              }
          }
          
      }
    
    /**
     * Asks for confirmation, then registers each selected file in the media store through
     * addImageToGallery and, once all have been counted, clears the selection through updatelist.
     */
    public void downloadFunc(){
        if (Commend.deleteFileList.size() == 0) {
            xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
        }else{
            LayoutInflater inflater = LayoutInflater.from(context);
            View dview = inflater.inflate(R.layout.notice_dialog, null);
            ((TextView)dview.findViewById(R.id.dialog_title1)).setText("Salvar no dispositivo");
            new AlertDialog.Builder(context)
            .setTitle(null)
            .setView(dview)
            .setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                }
            })
            .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface,
                        int i) {
                    // register each selected file in the media gallery
                    String rootPath = FileUtil.IMAGE_FILE_PATH;
                    TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
                    int count = 0;
                    for (int i2 = 0; i2 < Commend.deleteFileList.size(); i2++) {
                      Log.i("info", rootPath + Commend.deleteFileList.get(i2));
                      File f = new File(rootPath + Commend.deleteFileList.get(i2));
	                  // getActivity supplies the context, so the fragment must still be attached
	                  // when confirm is pressed; addImageToGallery returns "true" every time, so
	                  // count always ends up equal to i2 + 1.
	                  String s=addImageToGallery(rootPath + Commend.deleteFileList.get(i2),getActivity());
	                  if(s!=null){
	                	  count++;
	                  }
                  	Log.e("count", ""+count+"  ghgh"+Commend.deleteFileList.size());
                  	// Comparing the counts as strings gives the same result as comparing the
                  	// numbers, and it matches only at the last name: with 3 selected, count goes
                  	// 1, 2, 3 against 3. updatelist then empties the list, the loop bound drops to
                  	// 0 and the loop ends.
                  	if((""+count).equals(""+Commend.deleteFileList.size())){
                  		updatelist();
                  	}
                      }
                  
                }
            }).show();
        }            

    } 
    
    /**
     * Inserts a media store row for each selected name and collects the returned Uris; a name
     * whose insert throws is printed and left out, so the result can be shorter than the
     * selection.
     */
    private ArrayList<Uri>  getUriListForImages(){
        
        ArrayList<Uri> myList = new ArrayList<Uri>();
        
        String imageDirectoryPath = FileUtil.IMAGE_FILE_PATH; 
        
        if(Commend.deleteFileList.size()!=0){ 
            for(int i =0 ; i < Commend.deleteFileList.size() ; i++){
                
                String filename = Commend.deleteFileList.get(i); 
                try {
                    ContentValues values = new ContentValues(7);
                    values.put( MediaStore.Images.ImageColumns.TITLE, filename );
                    values.put( MediaStore.Images.ImageColumns.DISPLAY_NAME, filename );
                    values.put( MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime() );
                    values.put( MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg" );
                    // bucket_id is the hash of the folder path, so every row inserted here shares
                    // one bucket id, while bucket_display_name gets each file's own name.
                    values.put( "bucket_id", imageDirectoryPath.hashCode() );
                    values.put( "bucket_display_name", filename );
                    // DATA is the folder constant and the name joined with nothing between them.
                    values.put( MediaStore.Images.ImageColumns.DATA, imageDirectoryPath + filename );
                    ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                    Uri uri=contentResolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                    myList.add(uri);
                    
                } 
                catch ( Exception e ){
                    e.printStackTrace();
                }
            }
        }

        return myList;
    }
    
  /**
   * Clears the selection state like setCancel and empties the shared selection list, but leaves
   * the menu visibility unchanged, then confirms the save.
   */
  private void updatelist(){
	    for (int i = 0; i < listViewdatas.size(); i++) {
	    	listViewdatas.get(i).setSetFlag(false);
	    }
	    adapter.notifyDataSetChanged();
	    for (int i = 0; i < listViewdatas.size(); i++) {
	    	PhotoListViewEntity en = listViewdatas.get(i);
	    	ArrayList<BitmapEntity> enl = en.getGridviewdatas();
	    	for(int j=0; j<enl.size(); j++){
	    		BitmapEntity be = enl.get(j);
	    		be.setSelect(false);
	    		be.setSelectFlag(false);
	    	}
	    }
	  // Emptying the list here also ends the loop in downloadFunc, whose bound is this list's
	  // size.
	  Commend.deleteFileList.clear();
	  Toast.makeText(context, "Guardado no dispositivo",
              Toast.LENGTH_SHORT).show(); 
  }
    
    /**
     * Runs the same confirm-and-delete flow as button id 0 in buttonOnclickListener, for callers
     * outside the click listener.
     */
    public void deletefunc(){    	
        if (Commend.deleteFileList.size() == 0) {
            xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
        }else{
            LayoutInflater inflater = LayoutInflater.from(context);
            View dview = inflater.inflate(R.layout.notice_dialog, null);
            TextView t1 = dview.findViewById(R.id.dialog_title1);
            t1.setText(context.getResources().getString(R.string.confirm_delete_file));
            new AlertDialog.Builder(context)
            .setTitle(null)
            .setView(dview)
            .setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                        int which) {
                }
            })
            .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface,
                        int i) {
                    String rootPath = FileUtil.IMAGE_FILE_PATH;
                    TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
                    for (int i2 = 0; i2 < Commend.deleteFileList.size(); i2++) {
                        Log.i("info", rootPath + Commend.deleteFileList.get(i2));
                        File f = new File(rootPath + Commend.deleteFileList.get(i2));
                        boolean flag = f.delete();
                        if (flag) {
                        	util.delete("localname", Commend.deleteFileList.get(i2));
                        } else {
                        	// As in the listener, a failed name is removed and i2 stepped back so
                        	// the following name is still checked and deleteUpdate drops only
                        	// entries whose files are gone.
                        	Commend.deleteFileList.remove(i2--);
                        }
                    }
                    // refresh the listview without the deleted files
                    deleteUpdate();
                }
            }).show();
        }
    }

    
    // registers the file in the media store so it shows up in the gallery
    public String addImageToGallery(final String filePath, final Context context){
      ContentValues values=new ContentValues();
      values.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      values.put(MediaStore.MediaColumns.DATA, filePath);
      // Only the date taken, a fixed image/jpeg type and the given path are written; the Uri
      // returned by insert is discarded and the fixed string "true" is returned whatever happened.
      context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      return "true";
    }
    
}
