/*
 * Holds the external-storage folders that downloads are written to; each path ends with a slash so
 * file names append directly.
 */
package com.Branomex.JACMotors.util;

import android.os.Environment;

public class FileUtil {
	
	public static String IMAGE_FILE_PATH = Environment .getExternalStorageDirectory()+"/rorocam/Images/";
	
	public static String VIDEO_FILE_PATH = Environment .getExternalStorageDirectory()+"/rorocam/Videos/";
	
	public static String LOCAL_FILE_PATH =Environment .getExternalStorageDirectory()+"/rorocam/Locals/" ;

}
