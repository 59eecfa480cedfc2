package com.Branomex.JACMotors.util;

import android.os.Handler;

import com.Branomex.JACMotors.vo.DownloadFile;

/**
 * What the download lists ask of a download manager: queue a file, drop a queued one, stop the
 * one under way, and report progress to a handler.
 */
public interface DownloadQueue {
	void setHandler(Handler handler);

	void startDownload(DownloadFile downloadFile);

	void stopDownload(int downloadID);

	void stopIngDownload();
}
