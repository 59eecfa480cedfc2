/*
 * Sets up DownloadVideoListAdapter for locked files: downloads go through the shared
 * DownloadManager3 instance into the local folder.
 */
package com.Branomex.JACMotors.adapter;

import android.os.Handler;

import com.Branomex.JACMotors.fragment.DownLoadLockedFrag;
import com.Branomex.JACMotors.util.DownloadManager3;
import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The camera's locked files: DownloadManager3 saves them into FileUtil.LOCAL_FILE_PATH.
 */
public class DownloadLocalListAdapter extends DownloadVideoListAdapter {

	public DownloadLocalListAdapter(DownLoadLockedFrag context, ArrayList<SDCardFileEntity> listVeiwdatas, Handler handler, ImageLoader imageLoader) {
		// The fragment's view field is read now, so it must be set before this adapter is built.
		super(context, context.view, listVeiwdatas, handler, imageLoader, DownloadManager3.getInstance(), FileUtil.LOCAL_FILE_PATH);
	}
}
