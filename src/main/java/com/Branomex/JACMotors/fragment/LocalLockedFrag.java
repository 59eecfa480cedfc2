package com.Branomex.JACMotors.fragment;

import com.Branomex.JACMotors.util.FileUtil;

/**
 * The locked files saved from the camera, under FileUtil.LOCAL_FILE_PATH: the videos page on
 * that folder.
 */
public class LocalLockedFrag extends LocalVideoFrag {

	@Override
	protected String folder() {
		return FileUtil.LOCAL_FILE_PATH;
	}
}
