/*
 * Downloads video files one at a time into FileUtil.VIDEO_FILE_PATH and posts each state change to
 * a Handler. It follows the same flow as DownloadManager3: startDownload records the entry by
 * downloadID and queues a DownloadTask on a one-thread executor, and the task looks the entry up
 * when it runs, streams the video URL template into a timestamped file and then finishes or resets
 * the entry. Progress is first posted after 256 reads, and downloadflag or shutDownAll cancels the
 * transfer after the current buffer. It keeps its own instance, static flags and pool, so it
 * shares no state with DownloadManager3.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance per process; call setHandler before any task runs, because update posts every state
 * change through it.
 */
public class DownloadManager4 {

	/**
	 * States written to DownloadFile.downloadState: DOWNLOADING while running, FINISH on success,
	 * LOADING then NORMAL on cancel, NORMAL on failure; the others are not set in this class.
	 */
	public static final int DOWNLOAD_STATE_NORMAL = 0;// normal
	public static final int DOWNLOAD_STATE_PAUSE = 1;// puase
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;// downloading
	public static final int DOWNLOAD_STATE_FINISH = 3;// down finished
	public static final int DOWNLOAD_STATE_WAITING = 4;// waiting
	public static final int DOWNLOAD_STATE_LOADING = 5;// loading
	public static final int DOWNLOAD_STATE_LOADING_END = 6;// loading finished

	private static DownloadManager4 instance = null;
	private static final Object syncObj = new Object();

	/**
	 * Ends in a slash, so local names are appended without a separator.
	 */
	public String rootPath = FileUtil.VIDEO_FILE_PATH;
	private Handler mHandler;

	public static boolean isDownloading = false;

	// shutDownAll
	public static boolean shutDownAll = false;

	/**
	 * Two decimals with a dot under any locale, so the format-then-parse step works; 7500 of 10000
	 * bytes gives ".75", 0.75, then 75.
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * Supplies the 14-digit timestamp that starts each local name.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	// 记录当前的任务列表
	private SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
	/**
	 * Unfinished tasks in submission order; a size of 1 marks the last one, which clears the
	 * static flags.
	 */
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	/**
	 * Shared cancel flag, set from the caller's thread and polled by the worker after each buffer.
	 */
	private volatile boolean downloadflag = false;
	private String control = "";
	private boolean suspend = false;
	/**
	 * One worker thread, so queued videos download strictly in turn.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	private DownloadManager4() {

	}

	// download dspatcher
	public static DownloadManager4 getInstance() {
		// Creates the instance on first use and returns the same one afterwards.
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager4();
			}
		}
		return instance;
	}

	// download handler
	public void setHandler(Handler handler) {
		// Messages carry the live DownloadFile, not a snapshot, so later changes show through
		// earlier messages.
		this.mHandler = handler;
	}

	// trigger the download 
	// and add the download info to SparseArray
	public void startDownload(DownloadFile downloadFile) {
		Log.i("info", "startDownload");
		// A repeated downloadID overwrites the stored entry; every queued task with that id then
		// reads the newer one.
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		DownloadTask task = new DownloadTask(downloadFile.downloadID);
		taskList.add(task);
		executorService.submit(task);
	}

	// stop the download,i.e.remove the task
	// from the download queue
	public void stopDownload(int downloadID) {
		// Has no effect on a running transfer, which holds its own reference; a queued task just
		// finds no entry.
		downloadFiles.remove(downloadID);

	}

	// stop the download, if one runs
	public void stopIngDownload() {
		if (isDownloading) {
			downloadflag = true;
		}
	}

	/**
	 * Drains taskList through stopTask, then swaps the pool; shutdownNow discards tasks that have
	 * not started and interrupts the running one.
	 */
	public void stopAllDownloadTask() {
		while (true) {
			if (taskList.size() == 0) {
				break;
			} else {
				DownloadTask task = (DownloadTask) taskList.remove(0);
				task.stopTask();
			}
		}
		// A new pool takes the startDownload calls that come later.
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}

	// close the input stream
	// while a download mission is completed.
	class closeThread extends Thread {
		/**
		 * Stream to close; null is allowed and skipped.
		 */
		InputStream input = null;

		closeThread(InputStream input) {
			this.input = input;
		}

		public void run() {
			super.run();
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One download, found in downloadFiles by id at run time.
	 */
	class DownloadTask implements Runnable {
		private boolean isWorking = false;
		/**
		 * Last percentage posted; only a different value is posted again, and 0 after the loop is
		 * treated as failure.
		 */
		private int currPro = 0;
		private int downloadId;

		public DownloadTask(int downloadID) {
			isWorking = true;
			this.downloadId = downloadID;
		}

		public void stopTask() {
			isWorking = false;
		}

		public void update(DownloadFile downloadFile) {
			// Reaching exactly 100 sets FINISH here, possibly before the loop has written the last
			// buffer.
			Message msg = mHandler.obtainMessage();
			// when the download is ended
			if (downloadFile.downloadSize == 100) {
				downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
			}
			msg.obj = downloadFile;
			msg.sendToTarget();
		}

		/**
		 * Resets the entry, if there is one, to NORMAL with size 0 and takes this task off the
		 * list. The last task on it clears isDownloading and shutDownAll.
		 */
		private void leaveQueue(DownloadFile downloadFile) {
			// Read before this task is removed, so 1 means no other task is pending.
			if (taskList.size() == 1) {
				isDownloading = false;
				shutDownAll = false;
			}
			if (downloadFile != null) {
				downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
				downloadFile.downloadSize = 0;
				update(downloadFile);
				downloadFiles.remove(downloadFile.downloadID);
			}
			taskList.remove(this);
		}

		@Override
		public void run() {
			// Raised on every start, even when the task ends at once.
			DownloadManager4.isDownloading = true;
			Log.i("info", "run");
			try {
				// 获取当前文件的下载状态
				DownloadFile downloadFile = downloadFiles.get(downloadId);
				// While shutDownAll is set, each queued task resets its entry instead of
				// downloading.
				if (DownloadManager4.shutDownAll) {
					leaveQueue(downloadFile);
				} else if (downloadFile != null) {
					Log.i("DownLoadVideoManager", "download file:"
							+ downloadFile.filename);
					downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
					update(downloadFile);
					// 开始下载
					String oriPath = downloadFile.filepath;
					// "A:\DCIM\v.MOV" becomes "DCIM/v.MOV" for the URL template; a filepath under
					// three characters throws to the outer catch.
					String path = oriPath.substring(3, oriPath.length());
					path = path.replace("\\", "/");
					String urlStr = HttpUtils.downLoadVideoFile.replace(
							"FileNameXXX", path);
					InputStream input = HttpUtils.getInptStream(urlStr);
					// 创建文件存放目录
					File rootFile = new File(rootPath);
					if (!rootFile.exists()) {
						boolean f = rootFile.mkdirs();
						Log.i("DownLoadImageHandler", "create:" + f);
					}
					// Takes everything from the first '.'; a name without a dot throws here, and the
					// outer catch resets the entry.
					String ends = downloadFile.filename.substring(downloadFile.filename
									.indexOf("."));
					Random rn = new Random();
					// Suffix from 1000 to 9998, keeping names distinct within one second in most
					// cases.
					int randInt = 1000 + rn.nextInt(8999);
					downloadFile.localname = sdf
							.format(new Date())
							+ "_" + randInt + ends;

					File file = new File(rootPath + downloadFile.localname);
					try {
						OutputStream os = new FileOutputStream(file);
						int length = 0;
						// Size known in advance from the entry; the stream's own length is not
						// used.
						int alllength = downloadFile.totalSize;
						// 开始下载
						byte[] buffer = new byte[8192];
						int count = 0;
						int times = 0;
						double b = 0.0d;
						int pro = 0;
						while ((count = input.read(buffer, 0, 8192)) != -1) {
							length += count;// 更新当前的长度
							os.write(buffer, 0, count);// 将流输出到文件中
							// 读取256次后才更新百分比，100%时直接更新
							b = Double.valueOf(df2.format(Double.valueOf(length)
											/ Double.valueOf(alllength))) * 100;
							// 9995 of 10000 bytes rounds to "1.00", so the percentage can reach
							// 100 before the stream ends.
							pro = (int) b;

							// Waits 256 reads, about 2 MB with full 8192-byte reads, before the
							// first post unless 100 comes first; repeated values are skipped.
							if ((times >= 256 || pro == 100)
									&& pro != currPro) {
								Log.i("info", "download:" + pro);
								downloadFile.downloadSize = pro;
								update(downloadFile);
								currPro = pro;
							}
							times++;
							// Global stop takes the same exit as a single cancel.
							if (DownloadManager4.shutDownAll) {
								downloadflag = true;
							}
							if (downloadflag) {
								break;
							}
						}
						// Covers short files that end below the post threshold without reaching
						// 100, and cancels before the first post; both go to the catch below.
						if (currPro == 0) {
							// no progress was reported: force a NumberFormatException into the failure path
							Integer.valueOf("CHUCUOLE");
						}
						os.close();

						// Done before the branches, so isDownloading is false by the time FINISH
						// or NORMAL is posted.
						if (taskList.size() == 1) {
							isDownloading = false;
							shutDownAll = false;
						}
						// 如果downloadflag被设置，即download被终止
						if (downloadflag) {
							// Posts LOADING for the time spent closing the stream and deleting the
							// partial file.
							downloadFile.downloadState = DOWNLOAD_STATE_LOADING;
							update(downloadFile);
							if (input != null) {
								input.close();
							}
							boolean deleted = file.delete();
							Log.i("info", "Cancel result:" + deleted);
							downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
							downloadFile.downloadSize = 0;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
							// Cleared so the next queued video is not cancelled at once.
							downloadflag = false;
						}
						// 正常情况
						else {
							// The stream is closed on a separate thread so the worker can post
							// FINISH without waiting.
							new Thread(new closeThread(input)).start();
							downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
							// Raised only on a completed video download.
							Commend.fresh_Local_Video = true;
						}
					} catch (Exception e) {
						// Failure path for stream errors and the currPro check alike; the same
						// last-task rule applies.
						if (taskList.size() == 1) {
							isDownloading = false;
							shutDownAll = false;
						}

						boolean deleted = file.delete();
						Log.i("info", "Exception Cancel result:" + deleted);
						e.printStackTrace();
						downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
						downloadFile.downloadSize = 0;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
						isWorking = false;
						// A cancel before the first post arrives here, so the flag is reset here
						// as well.
						downloadflag = false;
						if (input != null) {
							input.close();
						}
					}

				} else {
					// No entry means stopDownload ran first; there is no state to reset.
					taskList.remove(this);
				}
			} catch (Exception e) {
				// A failure outside the transfer, such as a name with no extension, resets the
				// entry and leaves the queue like a failed transfer.
				Log.i("info", "Exception:" + e.getMessage());
				DownloadFile downloadFile = downloadFiles.get(downloadId);
				if (downloadFile != null) {
					// Clears a name that may have been set before the failure.
					downloadFile.localname = null;
				}
				leaveQueue(downloadFile);
			}
		}
	}
}
