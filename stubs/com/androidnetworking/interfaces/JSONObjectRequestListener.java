/*
 * Stand-in for the android-networking library (outside code that no registry serves).
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
	void onResponse(JSONObject response);

	void onError(ANError anError);
}
