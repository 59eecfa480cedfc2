/*
 * Reuses the photo page for videos by overriding only newAdapter; the list and handler are
 * inherited.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;

import com.Branomex.JACMotors.adapter.DownloadVideoListAdapter;
import com.Branomex.JACMotors.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The camera's videos: the photos page on DownloadVideoListAdapter, which saves them into
 * FileUtil.VIDEO_FILE_PATH.
 */
public class DownLoadVideoFrag extends DownLoadImageFrag {

	/**
	 * Used when the system re-creates the fragment; no list is set then.
	 */
	public DownLoadVideoFrag() {
	}

	@SuppressLint("ValidFragment")
	public DownLoadVideoFrag(ArrayList<SDCardFileEntity> videoList) {
		super(videoList);
	}

	@Override
	protected DownloadVideoListAdapter newAdapter() {
		// imageList holds the video list passed to the one-argument constructor.
		return new DownloadVideoListAdapter(this, imageList, imageFragFHandler, ImageLoader.getInstance());
	}
}
