/*
 * Stand-in for the android-networking library (outside code that no registry serves): the calls
 * RegisterActivity makes, a form POST whose JSON reply comes back on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
	/** The stand-in keeps no state, so there is nothing to set up. */
	public static void initialize(Context appContext) {
	}

	public static ANRequest.PostRequestBuilder post(String url) {
		return new ANRequest.PostRequestBuilder(url);
	}
}
