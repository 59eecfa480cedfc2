package com.Branomex.JACMotors.service;

import com.Branomex.JACMotors.util.HttpUtils;

/**
 * Sends one command to the camera, off the UI thread.
 */
public class ServiceOperationThread implements Runnable {
	private String url;

	public ServiceOperationThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		HttpUtils.submitGetData(url);
	}
}
