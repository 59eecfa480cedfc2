/*
 * Downloads video files one at a time on a single-thread executor, posting each DownloadFile's
 * state and percent through a Handler, much as DownloadManager1 does for images. startDownload
 * stores the entry by downloadID and submits a DownloadTask. When it runs, the task looks the
 * entry up, marks it DOWNLOADING, streams the server file into rootPath under a timestamped name,
 * and ends finished, cancelled or failed. Unlike DownloadManager1, it fetches every entry it
 * finds, tries the stream once, posts progress less often and keeps no list of failed files.
 * setHandler must be called before any task runs.
 */
package com.Branomex.JACMotors.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.Branomex.JACMotors.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 implements DownloadQueue {
	
	public static final int DOWNLOAD_STATE_NORMAL		=	0;		//未下载标识
	public static final int DOWNLOAD_STATE_DOWNLOADING	=	2;		//正在下载标识
	public static final int DOWNLOAD_STATE_FINISH		=	3;		//完成状态标识
	
	public static final int DOWNLOAD_STATE_WAITING		=	4;		//等待下载标识

	public static final int DOWNLOAD_STATE_LOADING		=	5;		//状态标识
	public static final int DOWNLOAD_STATE_LOADING_END	=	6;		//状态标识
	public static final int DOWNLOAD_STATE_PAUSE		=	1;		//暂停下载标识
	
	/**
	 * Each task sets isDownloading as it starts, and the last task on the list clears it. While
	 * shutDownAll is set, queued tasks leave at once and a running transfer ends after its next
	 * read.
	 */
	public static  boolean isDownloading=false;//一键下载标志
	public static		boolean shutDownAll		=	false;
	
	private static final Object     syncObj = new Object(); 
	private static DownloadManager2 instance     = null;  
	
	public String rootPath=FileUtil.VIDEO_FILE_PATH;
	
	
	
	public DecimalFormat df2=new DecimalFormat("###.00");
	public SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	
	
	//下载队列的File
	private SparseArray<DownloadFile> downloadFiles;
	//下载任务列表
	private ArrayList<DownloadTask>	  taskList;
	
	/**
	 * Volatile so that a write from stopIngDownload on another thread is seen by the worker's read
	 * loop.
	 */
	private volatile boolean		downloadflag	= 	false;
	private String 		control			=	"";		//下载状态同步标识
	private boolean 	suspend			=	false;		//下载状态同步标识
	//线程池
	private ExecutorService executorService;
	
	
	private Handler			mHandler;		//用于发送消息
	
	private DownloadManager2(){
		downloadFiles 	= 	new SparseArray<DownloadFile>();
		taskList		= 	new ArrayList<DownloadTask>();
		executorService = Executors.newFixedThreadPool(1);
	}
	
	
	
	/**
	 * Builds the manager on the first call and returns the same instance afterwards.
	 */
	public static DownloadManager2 getInstance(){   
		if(instance == null)   
		{   
			synchronized(syncObj)   
			{   
				instance = new DownloadManager2();    
			}   
			return instance;   
		}else  
		{   
			return instance;   
		}   
	}  
	
	
	/**
	 * update takes its Message from this Handler and sends it back to it, so the Handler must be
	 * set before any task runs.
	 */
	public void setHandler(Handler handler){
		this.mHandler	=	handler;
	}


	/**
	 * 开始下载任务
	 * @param downloadFile
	 */
	public void startDownload(DownloadFile downloadFile){
		Log.i("info","startDownload");
		//放入下载队列
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		//开启下载任务
		DownloadTask downloadTask	=	this.new DownloadTask(downloadFile.downloadID);
		taskList.add(downloadTask);
		executorService.submit(downloadTask);
		
	}
	
	/**
	 * Only the map entry goes. A queued task then finds nothing and leaves the list, while a
	 * running task keeps its own reference.
	 */
	public void stopDownload(int downloadID){
		downloadFiles.remove(downloadID);		
	}
	
	
	public void stopIngDownload()
	{
		 // This flag is shared by all tasks. The running transfer stops after its next read and
		 // then resets it; with none running it is not set.
		 if(isDownloading)
			 downloadflag	=	true;	
	}
	/**
	 * Empties the list front to back, then shutdownNow discards tasks still waiting in the
	 * executor and interrupts the worker thread.
	 */
	public void stopAllDownloadTask(){
		
		while(taskList.size()!=0)
		{
			DownloadTask  downloadTask=	taskList.remove(0);
		    downloadTask.stopTask();
		}
		// A new pool takes the startDownload calls that come later.
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
		
	}
	
	
	
	/**负责线程执行的下载任务，
	 * 可从下载队列中去取出下载任务
	 */
	class DownloadTask implements Runnable{
		private int 	downloadId;
		private boolean isWorking = false;
		
		
		private int currPro			=0;
				
		public DownloadTask(int downloadID){
			isWorking	=	true;
			downloadId 	=	downloadID;
		}
		
		public void stopTask(){
			isWorking=	false;			
		}
		
		/**
		 * The message object is the DownloadFile itself, so the Handler sees the live object the
		 * worker keeps changing. A size of 100 becomes FINISH before sending.
		 */
		public void update(DownloadFile dfile){
			Message message = mHandler.obtainMessage();
			if(dfile.downloadSize==100){
				dfile.downloadState	=	DownloadManager2.DOWNLOAD_STATE_FINISH;	
				}
			message.obj = dfile;
			message.sendToTarget();
		}

		/**
		 * Resets the entry, if there is one, to NORMAL with size 0 and takes this task off the
		 * list. The last task on it clears isDownloading and shutDownAll.
		 */
		private void leaveQueue(DownloadFile downloadFile){
			// A size of 1 means this task is the last, since each task removes itself only when it
			// ends.
			if(taskList.size()==1)
			{
				isDownloading=false;
				shutDownAll=false;
			}
			if(downloadFile!=null)
			{
				downloadFile.downloadState		=	DownloadManager2.DOWNLOAD_STATE_NORMAL;
				downloadFile.downloadSize		=	0;
				update(downloadFile);
				downloadFiles.remove(downloadFile.downloadID);
			}
			taskList.remove(this);
		}

		@Override
		public void run() {
			// The logged size counts this task and those still queued.
			isDownloading=true;
			Log.i("downloadManager","run:"+taskList.size());
			try {
				
				//获取要下载的File
			    DownloadFile downloadFile	=	downloadFiles.get(downloadId);
			    //是否关闭下载线程
			    if(shutDownAll)
			       {
			           leaveQueue(downloadFile);
			       } 
			    else if(downloadFile!=null)//下载任务
				 { 
					//如果没下载下载该文件
                    Log.i("DownLoadVideoManager", "download file:"+downloadFile.filename);
                    downloadFile.downloadState=DownloadManager2.DOWNLOAD_STATE_DOWNLOADING;
                    update(downloadFile);
					
					String filePath=downloadFile.filepath;	
					// Example: "D:\video\a.mp4" loses its first three characters and becomes
					// "video/a.mp4" for the URL template.
					filePath=filePath.substring(3, filePath.length());
					filePath=filePath.replace("\\", "/");
				
					String url			=	HttpUtils.downLoadVideoFile.replace("FileNameXXX",filePath);
					// There is one attempt only. A null stream makes input.available() below throw
					// outside the inner try, so the outer catch resets the entry.
					InputStream input	=	HttpUtils.getInptStream(url);
							
				
					
					
					File rootFile	=	new File(rootPath);
					if(!rootFile.exists())
						{
						  boolean f	=	rootFile.mkdirs();
						  Log.i("DownLoadVideoManager","create:"+f);
					     }
					// With a null stream this call throws before any file is created.
					Log.i("DownLoadVideoManager","input:"+input.available());
					// The extension starts at the first dot. A name with no dot throws here,
					// outside the inner try, and the outer catch resets the entry.
					String ends= downloadFile.filename.substring(downloadFile.filename.indexOf("."));
					Random rn = new Random();    
					// num runs from 1000 to 9998, so the name is a 14-digit timestamp, an
					// underscore, four digits and the extension.
					int num = rn.nextInt(8999)+1000;		
					downloadFile.localname	=	sdf.format(new Date())+"_"+num+ends;
					//放入完成的路径
					File file		= 	new File(rootPath+downloadFile.localname);  
					try {
							OutputStream output = new FileOutputStream(file);  
							int length = 0;   
							int alllength=downloadFile.totalSize;	  
							byte buffer[] = new byte[8 * 1024];
							int times=0; 
							do
						      {
								int bytesRead	=	input.read(buffer,0,buffer.length);
								if(bytesRead == -1)
									break;
								//累加已经下载的文件长度
								length			+=	bytesRead;
								output.write(buffer,0,bytesRead);
								// Truncated whole percent: 5242880 of 10485760 bytes gives 0.5 and
								// then 50. A totalSize of 0 gives an infinite quotient, BigDecimal
								// throws, and the failure path runs.
								int pro			=(int)(Double.valueOf(String.valueOf( new BigDecimal(Double.valueOf(length)/Double.valueOf(alllength))))*100);
						
							// Progress is first posted on the 257th read, when times reaches 256,
							// then on each change of percent; reaching 100 posts at once.
							if((times>=256||pro==100)&&pro!=currPro)
							   {
								   Log.i("DownLoadVideoManager","download:"+pro);
								  downloadFile.downloadSize=pro;
								  update(downloadFile);
								  currPro=pro;
							    }
							times++;
							if(shutDownAll)
								downloadflag=true;
							}while(!downloadflag);
						// A transfer that posted no progress, as with an empty stream or an early
						// cancel, counts as a failure. Parsing a non-numeric string throws
						// NumberFormatException into the inner catch.
						if(currPro==0)
						   Integer.valueOf("CHUCUOLE").intValue(); //没有取得进度时抛出异常，进入错误处理
							
						output.close();
						if(taskList.size()==1)
						{
							isDownloading=false;
							shutDownAll=false;
						}
						//这里是被动关闭，此时文件没下载完，会自动删除掉
						if(downloadflag)
						{		
								// On cancel, LOADING is posted first. The partial file is then
								// deleted and NORMAL with size 0 posted.
								downloadFile.downloadState		=	DownloadManager2.DOWNLOAD_STATE_LOADING;
								update(downloadFile);
								if(input!=null)
									input.close();
								boolean deleted=file.delete();
								Log.i("DownLoadVideoManager","Cancel result:"+deleted);
								downloadFile.downloadState		=	DownloadManager2.DOWNLOAD_STATE_NORMAL;
								downloadFile.downloadSize		=	0;
								update(downloadFile);
								downloadFiles.remove(downloadFile.downloadID);
								taskList.remove(this);
								isWorking     = false;
								downloadflag=false;
						}
						else
						{
						  // The network stream is closed on its own thread, so FINISH is posted
						  // without waiting on the close.
						  new Thread(new closeThread(input)).start();
						  downloadFile.downloadState=DownloadManager2.DOWNLOAD_STATE_FINISH;
						  update(downloadFile);
						  downloadFiles.remove(downloadFile.downloadID);
						  taskList.remove(this);
						  isWorking     = false;
						  Commend.fresh_Local_Video=true;
					   }
		
					} catch (Exception e) {
						if(taskList.size()==1)
						{
							isDownloading=false;
							shutDownAll=false;
						}
					    // Unlike DownloadManager1, the delete is tried once and the file is not
					    // added to any error list.
					    boolean deleted=file.delete();
						Log.i("DownLoadVideoManager","Exception Cancel result:"+deleted);
						downloadFile.downloadState		=	DownloadManager2.DOWNLOAD_STATE_NORMAL;
						downloadFile.downloadSize		=	0;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
						isWorking     = false;
						downloadflag=false;
						e.printStackTrace();
						if(input!=null)
							input.close();
				  }
				}
			    else
			         taskList.remove(this);
		  } catch (Exception e) {
			  // Failures here, such as no stream or a name with no extension, reset the entry and
			  // leave the queue like a failed transfer.
			  Log.i("DownLoadVideoManager","Exception:"+e.getMessage());
			  // The entry is looked up again since the local is out of scope here. It is null if
			  // the entry was already removed, and then leaveQueue only drops the task.
			  DownloadFile downloadFile	=	downloadFiles.get(downloadId);
			  if(downloadFile!=null)
			  {
				  downloadFile.localname=null;
			  }
			  leaveQueue(downloadFile);
			}
		}		
	}

	/**
	 * Closes the given stream when run; a null stream is ignored and an IOException is only
	 * printed.
	 */
	class closeThread extends Thread{
		InputStream input;
		
		closeThread(InputStream input)
		{
			this.input=input;
		}
		
		public void run(){
			
			super.run();
			try
			{
				if(input!=null)
					input.close();
			}
			catch (IOException e) 
			{
				
				e.printStackTrace();
			}		
			
		}
		
	
	}
}
