package com.Branomex.JACMotors.vo;

/**
 * One queued download of the DownloadManager classes. downloadSize holds the percentage done.
 */
public class DownloadFile {
	public int downloadID;
	public String filename;
	public String filepath;
	public String time;
	public String timecode;
	public String localname;
	public int downloadState;
	public int downloadSize;
	public int totalSize;
}
