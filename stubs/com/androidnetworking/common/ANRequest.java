/*
 * Stand-in for the android-networking library (outside code that no registry serves): a form POST
 * sent on its own thread; the JSON reply, or the error, is handed back on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ANRequest {
	private final String url;
	private final String body;

	private ANRequest(String url, String body) {
		this.url = url;
		this.body = body;
	}

	public void getAsJSONObject(final JSONObjectRequestListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Starts a new thread for each request, whereas the library runs requests on its own
		// executor pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String text = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while (in != null && (n = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, n);
					}
					text = bytes.toString("UTF-8");
					if (code != 200) {
						throw new Exception("HTTP " + code);
					}
					final JSONObject response = new JSONObject(text);
					main.post(new Runnable() {
						public void run() {
							listener.onResponse(response);
						}
					});
				} catch (final Exception e) {
					final ANError error = new ANError(code, text, e);
					main.post(new Runnable() {
						public void run() {
							listener.onError(error);
						}
					});
				}
			}
		}).start();
	}

	public static class PostRequestBuilder {
		private final String url;
		private final StringBuilder body = new StringBuilder();

		public PostRequestBuilder(String url) {
			this.url = url;
		}

		public PostRequestBuilder addBodyParameter(String key, String value) {
			try {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		/**
		 * The priority is ignored here, while the library uses it to order queued requests.
		 */
		public PostRequestBuilder setPriority(Priority priority) {
			return this;
		}

		public ANRequest build() {
			return new ANRequest(url, body.toString());
		}
	}
}
