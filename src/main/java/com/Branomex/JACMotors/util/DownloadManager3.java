/*
 * Downloads files one at a time into the local folder and reports progress through a Handler.
 * startDownload stores the DownloadFile in a SparseArray keyed by downloadID and submits a
 * DownloadTask to a one-thread executor. When the task runs it looks the entry up again, so an
 * entry removed by stopDownload before then is skipped. The task streams the URL into a
 * timestamped file, changes the shared DownloadFile's state and size, and posts it to the Handler
 * after each change. The volatile downloadflag and the static shutDownAll cancel the running
 * transfer, and the last task to leave taskList clears both static flags.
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
 * One instance per process; setHandler must be called before the first task runs, because every
 * state change goes through update, which uses the handler.
 */
public class DownloadManager3 implements DownloadQueue {

	/**
	 * Values for DownloadFile.downloadState. A task moves an entry to DOWNLOADING, then to FINISH
	 * on success, through LOADING back to NORMAL on cancel, or straight to NORMAL on failure;
	 * PAUSE, WAITING and LOADING_END are not set in this class.
	 */
	public static final int DOWNLOAD_STATE_NORMAL = 0;// normal
	public static final int DOWNLOAD_STATE_PAUSE = 1;// puase
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;// downloading
	public static final int DOWNLOAD_STATE_FINISH = 3;// down finished
	public static final int DOWNLOAD_STATE_WAITING = 4;// waiting
	public static final int DOWNLOAD_STATE_LOADING = 5;// loading
	public static final int DOWNLOAD_STATE_LOADING_END = 6;// loading finished

	private static DownloadManager3 instance = null;
	private static final Object syncObj = new Object();

	// local file path
	public String rootPath = FileUtil.LOCAL_FILE_PATH;

	// 下载过程中的进度更新Handler
	private Handler mHandler;

	// 当前的下载状态
	public static boolean isDownloading = false;

	// shutDownAll
	public static boolean shutDownAll = false;

	/**
	 * Rounds a ratio to two decimals with a dot separator so Double.valueOf can parse it back;
	 * 5000 of 10000 bytes gives ".50", parsed as 0.5, so progress is 50, and Locale.US keeps the
	 * dot under any device locale.
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * Builds the 14-digit timestamp at the start of each local file name.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	// 记录当前的任务列表
	private SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
	/**
	 * Tasks not yet done, in submission order; a size of 1 tells a task it is the last one, so it
	 * may clear isDownloading and shutDownAll.
	 */
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	/**
	 * One cancel flag for the whole manager: written by stopIngDownload or by the shutDownAll
	 * check and read by the worker after each buffer, so volatile makes the write visible across
	 * threads.
	 */
	private volatile boolean downloadflag = false;
	private String control = "";
	private boolean suspend = false;
	/**
	 * A single thread, so tasks queued on one pool run one after another in submission order.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	private DownloadManager3() {

	}

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static DownloadManager3 getInstance() {
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager3();
			}
		}
		return instance;
	}

	/**
	 * The handler gets one Message per state or progress change; msg.obj is the live DownloadFile,
	 * which the worker keeps changing after posting.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	// 启动下载,这里将下载文件信息放置到SparseArray中
	public void startDownload(DownloadFile downloadFile) {
		Log.i("info", "startDownload");
		// Reusing a downloadID replaces the earlier entry, so any queued task with that id
		// downloads the newer DownloadFile.
		downloadFiles.put(downloadFile.downloadID, downloadFile);
		DownloadTask task = new DownloadTask(downloadFile.downloadID);
		taskList.add(task);
		executorService.submit(task);
	}

	/**
	 * Only drops the entry: a queued task then finds nothing and leaves the list, while a task
	 * already transferring keeps its own reference and goes on.
	 */
	public void stopDownload(int downloadID) {
		downloadFiles.remove(downloadID);

	}

	/**
	 * This flag is read after every buffer and is cleared only on the cancel and failure paths, so
	 * it is set only while a download runs.
	 */
	public void stopIngDownload() {
		if (isDownloading) {
			downloadflag = true;
		}
	}

	/**
	 * Empties taskList and calls stopTask on each task, then replaces the executor; shutdownNow
	 * drops the queued tasks and interrupts the running one.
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

	/**
	 * Closes a stream off the worker thread; the success path hands it to a new Thread so the
	 * worker does not wait for the close.
	 */
	class closeThread extends Thread {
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
	 * Downloads one entry, looked up by id when it runs rather than held from submission.
	 */
	class DownloadTask implements Runnable {
		private boolean isWorking = false;
		/**
		 * Last percentage posted; a value is posted only when it differs from this, and 0 after
		 * the loop counts as failure.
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

		/**
		 * A size of exactly 100 forces FINISH before posting, so the handler may see FINISH while
		 * the last bytes are still being written.
		 */
		public void update(DownloadFile downloadFile) {
			Message msg = mHandler.obtainMessage();
			// when the download is end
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
			// Checked before this task is removed, so a size of 1 means it is the only one left.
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
			// Set at every start, including tasks that end at once because of shutDownAll or a
			// missing entry.
			DownloadManager3.isDownloading = true;
			Log.i("info", "run");
			try {
				DownloadFile downloadFile = downloadFiles.get(downloadId);
				// With shutDownAll set, a queued task resets and drops its entry without
				// connecting.
				if (DownloadManager3.shutDownAll) {
					leaveQueue(downloadFile);
				} else if (downloadFile != null) {
					Log.i("DownLoadLockManager", "download file:"
							+ downloadFile.filename);
					downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
					update(downloadFile);

					// Reads to wait before the first progress post: 128 for images, 256 for .MOV;
					// with full 8192-byte reads, 128 reads are 1,048,576 bytes.
					int startTimes = 128;
					String urlStr = "";
					String oriPath = downloadFile.filepath;
					// Drops the first three characters and turns backslashes into slashes, so
					// "A:\DCIM\a.JPG" becomes "DCIM/a.JPG", which replaces FileNameXXX in the URL
					// template; a path shorter than three characters throws into the outer catch.
					String path = oriPath.substring(3, oriPath.length());
					path = path.replace("\\", "/");

					// The check is case-sensitive, so only an upper-case .MOV suffix selects the
					// video template.
					if (downloadFile.filename.endsWith(".MOV")) {
						urlStr = HttpUtils.downLoadLockVideoFile.replace(
								"FileNameXXX", path);
						startTimes = 256;
					} else {
						urlStr = HttpUtils.downLoadImageFile.replace(
								"FileNameXXX", path);
					}

					InputStream input = HttpUtils.getInptStream(urlStr);

					File rootFile = new File(rootPath);
					if (!rootFile.exists()) {
						boolean f = rootFile.mkdirs();
						Log.i("DownLoadImageHandler", "create:" + f);
					}

					// Extension is everything from the first dot, so "a.b.JPG" gives ".b.JPG";
					// with no dot, indexOf returns -1 and substring throws.
					String ends = downloadFile.filename.substring(downloadFile.filename
									.indexOf("."));
					Random rn = new Random();
					// nextInt(8999) gives 0 to 8998, so the suffix runs from 1000 to 9998 and two
					// downloads in the same second rarely share a name.
					int randInt = 1000 + rn.nextInt(8999);

					downloadFile.localname = sdf
							.format(new Date())
							+ "_" + randInt + ends;
					// rootPath ends in a slash, so the name is appended directly.
					File file = new File(rootPath + downloadFile.localname);
					file.setExecutable(true);
					file.setReadable(false);

					try {
						OutputStream os = new FileOutputStream(file);
						int length = 0;
						// Expected byte count from the entry; progress is measured against it, not
						// against what the stream delivers.
						int alllength = downloadFile.totalSize;

						byte[] buffer = new byte[8192];
						int count = 0;
						int times = 0;
						double b = 0.0d;
						int pro = 0;
						while ((count = input.read(buffer, 0, 8192)) != -1) {
							length += count;// bytes received so far
							os.write(buffer, 0, count);//from 0 index to count

							// 2500 of 10000 bytes gives ".25", then 25; 9990 of 10000 rounds to
							// "1.00", so 100 can appear before the last byte arrives.
							b = Double.valueOf(df2.format(Double.valueOf(length)
									/ Double.valueOf(alllength))) * 100;
							pro = (int) b;

							// Posts once the read count reaches startTimes, or at 100 at any
							// count, and only when the value changed; a small file that reaches
							// 100 before the threshold still gets its post.
							if ((times >= startTimes || pro == 100)
									&& pro != currPro) {
								Log.i("info", "download:" + pro);
								downloadFile.downloadSize = pro;
								update(downloadFile);
								currPro = pro;
							}
							times++;
							// Turns shutDownAll into the shared cancel flag so both kinds of stop
							// leave through the same break.
							if (DownloadManager3.shutDownAll) {
								downloadflag = true;
							}
							if (downloadflag ) {
								break;
							}
						}
						// A cancel before the first post also leaves currPro at 0, so it takes the
						// catch branch rather than the cancel branch below.
						if (currPro == 0) {
							// no progress was reported: force a NumberFormatException into the failure path
							Integer.valueOf("CHUCUOLE");
						}
						os.close();
						// Cleared before the outcome branches, so isDownloading is already false
						// while the final states are posted.
						if (taskList.size() == 1) {
							isDownloading = false;
							shutDownAll = false;
						}
						// 如果downloadflag被设置，即download被终止
						if (downloadflag) {
							// LOADING is posted while the stream is closed and the partial file
							// deleted; NORMAL with size 0 follows once that is done.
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
							// Reset so the next task does not start out cancelled.
							downloadflag = false;
						}
						// 正常情况
						else {
							// closeThread is itself a Thread, here used as the Runnable of another
							// one.
							new Thread(new closeThread(input)).start();
							file.setExecutable(true);
							file.setReadable(false);
							downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
							// Set only after a completed download, never on cancel or failure.
							Commend.fresh_Local_Locked = true;
						}
					} catch (Exception e) {
						// Same last-task check as the other path, for transfers that throw or are
						// caught by the currPro test.
						if (taskList.size() == 1) {
							isDownloading = false;
							shutDownAll = false;
						}
						// 当URL无效的时候，我们会运行到这儿来
						boolean deleted = file.delete();
						Log.i("info", "Exception Cancel result:" + deleted);
						e.printStackTrace();
						downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
						downloadFile.downloadSize = 0;
						update(downloadFile);
						downloadFiles.remove(downloadFile.downloadID);
						taskList.remove(this);
						isWorking = false;
						// Cleared here too, since a cancel before the first post ends in this
						// branch.
						downloadflag = false;
						if (input != null) {
							input.close();
						}
					}
				} else {
					// The entry was removed by stopDownload before the task ran, so there is
					// nothing to reset.
					taskList.remove(this);
				}
			} catch (Exception e) {
				// A failure outside the transfer, such as a name with no extension, resets the
				// entry and leaves the queue like a failed transfer.
				Log.i("info", "Exception:" + e.getMessage());
				DownloadFile downloadFile = downloadFiles.get(downloadId);
				if (downloadFile != null) {
					// localname may already be set if the failure came after naming; clearing it
					// leaves no stale name on the reset entry.
					downloadFile.localname = null;
				}
				leaveQueue(downloadFile);
			}
		}
	}
}
