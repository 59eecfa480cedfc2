/*
 * Downloads image files one at a time on a single-thread executor and reports each file's state
 * and percent progress through a Handler. startDownload stores the DownloadFile in a SparseArray
 * keyed by downloadID and submits a DownloadTask. The task looks the entry up again when it runs,
 * so an entry removed in between is skipped. A transfer streams the server file into rootPath
 * under a new timestamped name and ends finished, cancelled or failed; cancel and failure delete
 * the partial file and reset the entry to NORMAL with size 0. The static flags and downloadflag
 * are shared by every task.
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

public class DownloadManager1 implements DownloadQueue {
	
	public static final int DOWNLOAD_STATE_NORMAL		=	0;		//未下载标识
	public static final int DOWNLOAD_STATE_DOWNLOADING	=	2;		//正在下载标识
	public static final int DOWNLOAD_STATE_FINISH		=	3;		//完成状态标识
	
	public static final int DOWNLOAD_STATE_WAITING		=	4;		//等待下载标识

	public static final int DOWNLOAD_STATE_LOADING		=	5;
	public static final int DOWNLOAD_STATE_LOADING_END	=	6;
	public static final int DOWNLOAD_STATE_PAUSE		=	1;		//暂停下载标识
	
	/**
	 * Each task sets isDownloading as it starts, and the task that is last on the list clears it.
	 * While shutDownAll is set, queued tasks leave at once and a running transfer stops after its
	 * next read.
	 */
	public static  boolean isDownloading=false;//一键下载标志
	public static		boolean shutDownAll		=	false;
	
	private static final Object     syncObj = new Object(); 
	private static DownloadManager1 instance     = null;  
	
	public String rootPath=FileUtil.IMAGE_FILE_PATH;	
	
	
	public DecimalFormat df2=new DecimalFormat("###.00");
	public SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	
	
	//下载队列的File
	private SparseArray<DownloadFile> downloadFiles;
	//下载任务列表
	private ArrayList<DownloadTask>	  taskList;
	
	/**
	 * Volatile so that a write from stopIngDownload on another thread is seen by the worker's read
	 * loop, which tests it after every read.
	 */
	private volatile boolean		downloadflag	= 	false;
	private String 		control			=	"";		//下载状态同步标识
	private boolean 	suspend			=	false;		//下载状态同步标识
	public  ArrayList<DownloadFile>	  errorFiles;//下载错误的文件
	
	private Handler			mHandler;		//用于发送消息
	//线程池
	private ExecutorService executorService;
	
	private DownloadManager1(){
		downloadFiles 	= 	new SparseArray<DownloadFile>();
		taskList		= 	new ArrayList<DownloadTask>();
		errorFiles		=	new ArrayList<DownloadFile>();
		executorService = Executors.newFixedThreadPool(1);
	}
	
	

	/**
	 * Builds the manager on the first call and returns the same instance afterwards.
	 */
	public static DownloadManager1 getInstance(){   
		if(instance == null)   
		{   
			synchronized(syncObj)   
			{   
				instance = new DownloadManager1();    
			}   
			return instance;   
		}else  
		{   
			return instance;   
		}   
	}  
	
	
	/**
	 * Must be set before any task runs, because update takes its Message from this Handler and
	 * sends it back to it, so messages arrive on that Handler's thread.
	 */
	public void setHandler(Handler handler){
		this.mHandler	=	handler;
	}


	/**
	 * 开始下载任务
	 * @param downloadFile
	 */
	public void startDownload(DownloadFile downloadFile){
		Log.i("\u00cf\u00c2\u00ddd\u0088D\u00c6\u00ac","startDownload");
		//放入下载队列
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		//开启下载任务
		DownloadTask downloadTask	=	this.new DownloadTask(downloadFile.downloadID);
		taskList.add(downloadTask);
		executorService.submit(downloadTask);
		
	}
	
	/**
	 * Only the map entry is dropped. A task that has not run yet finds no entry and just leaves
	 * the list, while a running task keeps its own reference and carries on.
	 */
	public void stopDownload(int downloadID){
		downloadFiles.remove(downloadID);		
	}
	
	
	public void stopIngDownload()
	{
		 // This flag is shared by all tasks. The running transfer stops after its next read, and
		 // the flag is reset once that task has cleaned up; with none running it is not set.
		 if(isDownloading)
			 downloadflag	=	true;	
	}
	/**
	 * A new pool takes the startDownload calls that come later.
	 */
	public void stopAllDownloadTask(){
		
		// Empties the list front to back. shutdownNow then discards tasks still queued in the
		// executor, so they never run, and interrupts the worker thread.
		while(taskList.size()!=0)
		{
		  DownloadTask  downloadTask=	taskList.remove(0);
		  downloadTask.stopTask();
		 
		}
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
		
	}
	
	
	
	/**负责线程执行的下载任务，
	 * 可从下载队列中去取出下载任务
	 */
	class DownloadTask implements Runnable{
		
		private int 	downloadId;
		
		private boolean isWorking = false;
		
			
		/**
		 * Holds the last percentage posted, so the same percent is not sent twice; it starts at 0
		 * for each task.
		 */
		private int	currPro	=	0;
		
		public DownloadTask(int downloadID){
			isWorking	=	true;
			downloadId 	=	downloadID;			
		}
		
		public void stopTask(){
			isWorking=	false;			
		}
		
		/**
		 * The message object is the DownloadFile itself, so the Handler sees the live object the
		 * worker keeps changing. A size of 100 is turned into FINISH before sending.
		 */
		public void update(DownloadFile dfile){
			Message message = mHandler.obtainMessage();
			if(dfile.downloadSize==100){
				dfile.downloadState	=	DownloadManager1.DOWNLOAD_STATE_FINISH;	
				}
			message.obj = dfile;
			message.sendToTarget();
		}

		/**
		 * Resets the entry, if there is one, to NORMAL with size 0 and takes this task off the
		 * list. The last task on it clears isDownloading and shutDownAll.
		 */
		private void leaveQueue(DownloadFile downloadFile){
			// A size of 1 means this task is the only one left, since each task takes itself off
			// the list only when it ends.
			if(taskList.size()==1)
			{
				isDownloading=false;
				shutDownAll=false;
			}
			if(downloadFile!=null)
			{
				downloadFile.downloadState		=	DownloadManager1.DOWNLOAD_STATE_NORMAL;
				downloadFile.downloadSize		=	0;
				update(downloadFile);
				downloadFiles.remove(downloadFile.downloadID);
			}
			taskList.remove(this);
		}

		@Override
		public void run() {
			 isDownloading=true;			 
		    Log.i("\u00cf\u00c2\u00ddd\u0088D\u00c6\u00ac","run");
			
			try {
				//获取要下载的File
				DownloadFile downloadFile	=	downloadFiles.get(downloadId);
				//是否关闭下载线程
				if(shutDownAll){
					leaveQueue(downloadFile);
				}// 是否已经下载过了
				else if(downloadFile!=null)
				 {
					// A non-empty localname means the file was saved before, so it is reported
					// FINISH without any request.
					if((downloadFile.localname!=null)&&!("".equals(downloadFile.localname)))
					  {
						downloadFile.downloadState=DownloadManager1.DOWNLOAD_STATE_FINISH;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
						isWorking     = false;
					   }
					else if(OneKeyDownloadThread.ingFiles.contains(downloadFile.filename+downloadFile.time)) {
						downloadFile.downloadState=DownloadManager1.DOWNLOAD_STATE_FINISH;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
						isWorking     = false;
						}
						
					else
					 {
						// The key goes into the shared set before streaming, so a later request
						// for the same filename+time is reported finished, not fetched again. A
						// cancelled or failed transfer removes it.
						OneKeyDownloadThread.ingFiles.add(downloadFile.filename+downloadFile.time);
					    Log.i("DownloadManager","download......"+downloadFile.filename);
					    downloadFile.downloadState=DownloadManager1.DOWNLOAD_STATE_DOWNLOADING;
					    update(downloadFile);
					    
					    //如果没下载下载该文件
					    String filePath=downloadFile.filepath;	
						// A filepath shorter than three characters throws here, and the outer
						// catch resets the entry.
						filePath=filePath.substring(3, filePath.length());
						// Example: a filepath of "D:\img\a.jpg" loses its first three characters
						// to give "img\a.jpg", then becomes "img/a.jpg" for the URL.
						filePath=filePath.replace("\\", "/");
							
						String url	=	HttpUtils.downLoadImageFile.replace("FileNameXXX",filePath);
						// Up to three tries for a stream. If all three return null, the first read
						// in the inner try throws and the failure path runs.
						InputStream input	=	HttpUtils.getInptStream(url);
							
						if(input==null)
						   {
							input	=	HttpUtils.getInptStream(url);
							if(input==null)
								  input	=	HttpUtils.getInptStream(url);
						   }
							
						File rootFile	=	new File(rootPath);
						if(!rootFile.exists())
							{
							  boolean f	=	rootFile.mkdirs();
							  Log.i("DownLoadImageHandler","create:"+f);
						     }
						// The extension starts at the first dot: "a.b.jpg" gives ".b.jpg". A name
						// with no dot throws here, outside the inner try, and the outer catch
						// resets the entry.
						String ends= downloadFile.filename.substring(downloadFile.filename.indexOf("."));
						Random rn = new Random();    
						// nextInt(8999) gives 0 to 8998, so num runs from 1000 to 9998. The local
						// name is a 14-digit timestamp, an underscore, four digits and the
						// extension.
						int num = rn.nextInt(8999)+1000;		
						downloadFile.localname=sdf.format(new Date())+"_"+num+ends;	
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
				
								
								// Whole percent, truncated: 40960 of 81920 bytes gives 0.5 and
								// then 50. A totalSize of 0 makes the quotient infinite,
								// BigDecimal throws, and the transfer takes the failure path.
								int pro	=(int)(Double.valueOf(String.valueOf( new BigDecimal(Double.valueOf(length)/Double.valueOf(alllength))))*100);
							
								// Progress is first posted on the 129th read, when times reaches
								// 128, then on each change of percent; reaching 100 posts at once.
								if((times>=128||pro==100)&&pro!=currPro)
								{
							   
								    downloadFile.downloadSize=pro;
								    update(downloadFile);
								    currPro=pro;
								 }
								times++;
								if(shutDownAll)
									downloadflag=true;
							}while(!downloadflag);
						// currPro is still 0 when no progress was posted, as with an empty stream
						// or a cancel before the 129th read. Parsing a non-numeric string throws
						// NumberFormatException, so the inner catch treats this as a failure.
						if(currPro==0)
						   Integer.valueOf("CHUCUOLE").intValue();//没有取得进度时抛出异常，进入错误处理
							
						output.close();
						
						// The flags are cleared while this task is still on the list and so still
						// counts as the only one.
						if(taskList.size()==1)
						{
							isDownloading=false;
							shutDownAll=false;
						}
						//这里是被动关闭，此时文件没下载完，会自动删除掉
						if(downloadflag)
						{		
								// On cancel, LOADING is posted first. The partial file is then
								// deleted, the key freed, and NORMAL with size 0 posted.
								downloadFile.downloadState		=	DownloadManager1.DOWNLOAD_STATE_LOADING;
								update(downloadFile);
								
								if(input!=null)
									input.close();
								boolean deleted=file.delete();
								Log.i("\u00cf\u00c2\u00ddd\u0088D\u00c6\u00ac","Cancel result:"+deleted);
								downloadFile.localname=null;
								OneKeyDownloadThread.ingFiles.remove(downloadFile.filename+downloadFile.time);
								downloadFile.downloadState		=	DownloadManager1.DOWNLOAD_STATE_NORMAL;
								downloadFile.downloadSize		=	0;
								update(downloadFile);
								downloadFiles.remove(downloadFile.downloadID);
								taskList.remove(this);
								isWorking     = false;
								// downloadflag is reset here so that the next task's read loop
								// runs.
								downloadflag=false;
						}
						else
						{
							// The network stream is closed on its own thread, so the worker can
							// report FINISH without waiting on the close.
							new Thread(new closeThread(input)).start();
							downloadFile.downloadState=DownloadManager1.DOWNLOAD_STATE_FINISH;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking     = false;
							Commend.fresh_Local_Image=true;
						 }
							
					   } catch (Exception e) {
						
						// Failed files gather here; nothing in this class clears the list.
						errorFiles.add(downloadFile);
						if(taskList.size()==1)
						{
							isDownloading=false;
							shutDownAll=false;
						}
						// One more delete is tried if the first reports false.
						boolean deleted=file.delete();
						if(!deleted)
							  file.delete();
						Log.i("\u00cf\u00c2\u00ddd\u0088D\u00c6\u00ac","Exception Cancel result:"+deleted);
						downloadFile.localname=null;
						OneKeyDownloadThread.ingFiles.remove(downloadFile.filename+downloadFile.time);
						downloadFile.downloadState		=	DownloadManager1.DOWNLOAD_STATE_NORMAL;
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
				  }else
					  taskList.remove(this);
			} catch (Exception e) {
			// Failures outside the inner try, such as a missing extension, reset the entry and
			// leave the queue like a failed transfer.
			Log.i("\u00cf\u00c2\u00ddd\u0088D\u00c6\u00ac","Exception:"+e.getMessage());
			// The entry is looked up again because the local variable is out of scope here. It is
			// null if it was never present or was already removed.
			DownloadFile downloadFile	=	downloadFiles.get(downloadId);
			if(downloadFile!=null)
			{
				OneKeyDownloadThread.ingFiles.remove(downloadFile.filename+downloadFile.time);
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
