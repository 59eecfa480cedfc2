/*
 * Sets up DownloadVideoListAdapter for photos: downloads go through the shared DownloadManager1
 * instance into the image folder.
 */
package com.Branomex.JACMotors.adapter;

import android.os.Handler;

import com.Branomex.JACMotors.fragment.DownLoadImageFrag;
import com.Branomex.JACMotors.util.DownloadManager1;
import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The camera's photos: DownloadManager1 saves them into FileUtil.IMAGE_FILE_PATH.
 */
public class DownloadImageListAdapter extends DownloadVideoListAdapter {

	public DownloadImageListAdapter(DownLoadImageFrag context, ArrayList<SDCardFileEntity> listVeiwdatas, Handler handler, ImageLoader imageLoader) {
		// The fragment's view field is read now, so it must be set before this adapter is built.
		super(context, context.view, listVeiwdatas, handler, imageLoader, DownloadManager1.getInstance(), FileUtil.IMAGE_FILE_PATH);
	}
}
