/*
 * Downloads the camera's one-key capture images to the phone on a background thread. It fetches
 * two XML replies from the camera, a path fragment for one-key files and the full file list,
 * pausing recording around those two requests when isOpenVideo is set. It then keeps the images
 * whose path contains that fragment. Up to 50 of them are checked against the local download table
 * and the shared ingFiles list. Each new one is streamed into the image folder, recorded in the
 * table, and signalled through Commend.fresh_Local_Image.
 */
package com.Branomex.JACMotors.util;

import android.content.Context;
import android.util.Log;

import com.Branomex.JACMotors.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import x1.Studio.Xml.ParseXml;

/**
 * 一键功能
 *
 */
public class OneKeyDownloadThread extends  Thread{
	/**
	 * Shared by every instance and thread, keyed by file name plus time. A key is added before a
	 * download starts and removed only if that download throws, so within one process a file that
	 * finished or is in progress is skipped by later runs.
	 */
	public static List<String> ingFiles = Collections.synchronizedList(new ArrayList<String>());
	private Context context;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private boolean isOpenVideo = false;//一键的时候视频是否打开
	private String fileListStr = null;
	private String fileContains = null;
	
	
	public OneKeyDownloadThread(Context context , boolean isOpenVideo) {
		this.context = context ;
		this.isOpenVideo = isOpenVideo ;
	}
	
	/**
	 * Passing either string skips that camera request and parses the given XML instead; null for
	 * either keeps the request.
	 */
	public OneKeyDownloadThread(Context context ,boolean isOpenVideo,String fileContains,String fileListStr) {
		this.context = context ;
		this.isOpenVideo = isOpenVideo ;
		this.fileListStr = fileListStr;
		this.fileContains = fileContains;
	}
	@Override
	public void run() {
		String filepath = null;
		String resultStr = null;
		String resultfileStr = null;
		//录像打开时，获取文件列表前先停止录像
		if(isOpenVideo){ 
			HttpUtils.submitGetData(HttpUtils.RecordStop) ;
		}//获取完后需要重新打开
		if(fileContains == null ){
			resultStr = HttpUtils.submitGetData(HttpUtils.oneKeyFile) ;
		}else{
			resultStr = fileContains;
		}
		if(fileListStr == null ){
			resultfileStr = HttpUtils.submitGetData(HttpUtils.FileList) ;
		}else{
			resultfileStr = fileListStr;
		}
		
		if(isOpenVideo){
			HttpUtils.submitGetData(HttpUtils.RecordStart) ;
		}
		ParseXml p = new ParseXml() ;
		// The parsed value is used as a substring test against each image path, not as an exact
		// match.
		String oneKeyPath = p.readStringXmlOutString(resultStr);
		ArrayList<SDCardFileEntity> downloadList = new ArrayList<SDCardFileEntity>() ;
		ParseXml p2 = new ParseXml() ;
		Map<String, ArrayList<SDCardFileEntity>> map = p2.readDownLoadFileFromXml(resultfileStr);
		ArrayList<SDCardFileEntity> imageList = map.get("imageList");
		for( int i  = 0 ; i < imageList.size() ; i++ ){
			SDCardFileEntity entity =   imageList.get(i)  ;
			if(entity.getPath().contains(oneKeyPath)){//一键拍照的图片
				    downloadList.add(entity) ;
			}
		}
		filepath = FileUtil.IMAGE_FILE_PATH ;
		TableDownloadFileInfoUtil utill = new TableDownloadFileInfoUtil(context);
		List<String> list = utill.queryOneKey() ;//查询已经下载好的一键图片
		Log.i("OneKeyDownloadThread","" + downloadList.size()) ;
		// At most 50 one-key images are handled per run, in list order.
		for( int i  = 0 ; i < downloadList.size() && i < 50 ; i++ ){
			SDCardFileEntity  entity=  downloadList.get(i);
			String name = entity.getName();
			String time = entity.getTime();
			if(ingFiles.contains(name +time)){//正在下载
				continue ;
			}
			ingFiles.add(name +time);
			// Files already in the local table are only logged, and their key still stays in
			// ingFiles.
			if(list.contains(name+time)){
				Log.i("OneKeyDownloadThread",name+"") ;
			}else{
				String path = entity.getPath() ;
				// Drops the first three characters and turns backslashes into slashes; for
				// instance A:\DIR\IMG.JPG becomes DIR/IMG.JPG, which then replaces FileNameXXX to
				// form the download URL.
				path = path.substring(3 , path.length()) ;
				path = path.replace("\\", "/") ;
				String url = HttpUtils.downLoadImageFile.replace("FileNameXXX",path) ;
				InputStream input = HttpUtils.getInptStream(url) ;
				File rootFile = new File(filepath) ;
				if(!rootFile.exists()){
					rootFile.mkdirs() ;
				};
				// The name needs a dot: the extension is taken from the first dot, so IMG.JPG
				// gives .JPG, while a name without one makes substring(-1) throw outside the try.
				String ends = entity.getName().substring(entity.getName().indexOf(".")) ;
				Random rn = new Random();  
				// nextInt(8999) yields 0 to 8998, so randInt is 1000 to 9998; with index i = 2 and
				// randInt 4821, the local name is the 14-digit timestamp, then _48212, then the
				// extension.
				int randInt = rn.nextInt(8999)+1000;
		    	String localname = sdf.format(new Date()) + "_" + randInt + ""+i + ends;
				Log.i("OneKeyDownloadThread","" + (i+1) + "" +name + ",input:" +input) ;
				// Up to three attempts in all to open the stream.
				if(input == null){
					input = HttpUtils.getInptStream(url) ;
					if(input ==  null){
						input = HttpUtils.getInptStream(url) ;
					}
					Log.i("OneKeyDownloadThread","" +name + ",input:" +input) ;
				}
				// Folder path and local name are joined with no separator added here.
				File file = new File(filepath + localname);
				try {
					OutputStream os = new FileOutputStream(file);
					int bytesRead = 0;
	                int length = 0 ;
	                	byte[] buffer = new byte[8 * 1024];
	                	while ((bytesRead = input.read(buffer, 0, 8* 1024)) != -1) {
							os.write(buffer, 0, bytesRead);
							length += bytesRead;
						}
						os.close();
						input.close() ;
						TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
						util.insertOnKeyDownloadFile(entity.getName(), entity.getTime(), entity.getSize(), localname);
						Commend.fresh_Local_Image = true;
						Thread.sleep(100);//延时100毫秒，太快界面容易不刷新
				}catch (Exception e) {
						// Removes the partial file and clears the key so that a later run can try
						// this file again.
						if(!file.delete()){
							file.delete();
						}
						ingFiles.remove(name +time);
						Log.i("OneKeyDownloadThread","" + e.getMessage()) ;
						e.printStackTrace() ;
				}
			}
		}
	}
	
}
