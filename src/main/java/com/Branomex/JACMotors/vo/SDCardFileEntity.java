/*
 * Describes one file on the camera's card together with the phone-side state of its download.
 * Every field is a plain value with a getter and setter. Nothing here checks that downloadStatus
 * stays within 0 to 4, or that downProgress stays within any range.
 */
package com.Branomex.JACMotors.vo;

import android.graphics.Bitmap;

/**
 * A file on the camera's card, as ParseXml reads it from the 3015 list, with its download state
 * on the phone (0 not downloaded, 1 paused, 2 downloading, 3 downloaded, 4 waiting).
 */
public class SDCardFileEntity {
	private int id;
	private String name;
	private String path;
	/**
	 * Kept as the text that was read, not parsed into a number.
	 */
	private String size;
	private String time;
	/**
	 * Name and time together form the key that TableDownloadFileInfoUtil joins for each saved
	 * file, and its queryLocalName takes the same pair.
	 */
	private String timecode;
	private String localname;
	/**
	 * Starts at 0, not downloaded.
	 */
	private int downloadStatus = 0;
	private int downProgress = 0;
	/**
	 * Selection state of the file's row, false until set.
	 */
	private boolean select = false;
	private Bitmap bitmap;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getTimecode() { return timecode; }
	public void setTimecode(String timecode) { this.timecode = timecode; }
	public String getLocalname() { return localname; }
	public void setLocalname(String localname) { this.localname = localname; }
	public int getDownloadStatus() { return downloadStatus; }
	public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
	public int getDownProgress() { return downProgress; }
	public void setDownProgress(int downProgress) { this.downProgress = downProgress; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
