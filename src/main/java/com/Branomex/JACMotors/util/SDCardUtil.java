/*
 * Reports free, used and total storage sizes, as formatted strings or raw byte counts, for the app
 * data partition and for external storage. Each method builds a StatFs for the directory and
 * multiplies block counts by the block size. The external-storage methods do this only when the
 * state is MEDIA_MOUNTED, and otherwise return an empty string or 0.
 */
package com.Branomex.JACMotors.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

/**
 * SD卡常用工具类
 * 
 */
public class SDCardUtil {

	/**
	 * 获取手机内存剩余空间
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getMemFree(Context context) {
		// 获取内存根目录
		File root = Environment.getDataDirectory();
		// getAvailableBytes needs API level 18 or later and returns bytes directly, so no block
		// multiplication is needed here.
		StatFs sf = new StatFs(root.getPath());
		return Formatter.formatFileSize(context, sf.getAvailableBytes());
	}

	/**
	 * Sd卡剩余空间
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getSdFree(Context context) {
		String availSize = "";
		// 判断sd卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// Block size and count are held in long, so their product does not overflow int:
			// 4096-byte blocks times 1,000,000 available blocks gives 4,096,000,000, above the int
			// maximum of 2,147,483,647.
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			availSize = Formatter.formatFileSize(context, availCount * blockSize);
		}
		return availSize;
	}
	/**
	 * Sd卡剩余空间
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static long getSdFree2(Context context) {
		// Same figure as getSdFree, but as raw bytes, and 0 when storage is not mounted.
		long availSize = 0;
		// 判断sd卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			availSize =  availCount * blockSize ;
		}
		return availSize;
	}
	/**
	 * Sd卡已经使用空间
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getSdUsed(Context context) {
		String availSize = "";
		// 判断sd卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long allCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// Used is total minus available blocks; available counts only blocks open to apps, so
			// blocks reserved by the file system count as used here.
			availSize = Formatter.formatFileSize(context, (allCount - availCount) * blockSize);
		}
		return availSize;
	}
	/**
	 * Sd卡已经使用空间
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static long getSdUsed2(Context context) {
		// Raw-byte version of getSdUsed, 0 when not mounted.
		long availSize = 0;
		// 判断sd卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long allCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			availSize =  (allCount - availCount) * blockSize;
		}
		return availSize;
	}

	/**
	 * 获取Sd卡总大小
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getSdCount(Context context) {
		String availSize = "";
		// 判断sd卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long allCount = sf.getBlockCount();
			// Total capacity, as block count times block size, formatted; empty string when not
			// mounted.
			availSize = Formatter.formatFileSize(context, blockSize * allCount);
		}
		return availSize;
	}

}
