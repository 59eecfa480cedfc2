/*
 * Runs one background thread that keeps a TCP connection to the camera open and rebroadcasts each
 * non-blank line it receives. After a failure or a closed connection, it waits a second and
 * connects again. The static stop and isHidden flags let other code end the loop or drop messages
 * without touching the thread.
 */
package com.Branomex.JACMotors.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.Branomex.JACMotors.activity.MainActivity;
import com.Branomex.JACMotors.util.HttpUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps a TCP connection to the camera (HTTP_URL's host, port from the setting camera.port) and
 * broadcasts each message it pushes, one a line, as MainActivity.SOCKET_RCV. isHidden filters the
 * messages out while no camera is stored; stop ends the thread.
 */
public class SocketService extends Service {
	public static boolean isHidden = false;
	public static boolean stop = false;
	/**
	 * Integer.getInteger reads the Java system property "camera.port" and falls back to 3333 when
	 * it is unset or not a number.
	 */
	public static int PORT = Integer.getInteger("camera.port", 3333);
	/**
	 * The field starts null on each service instance, which keeps to one receiver per instance
	 * however often the service is started.
	 */
	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared so that a start after an earlier onDestroy lets the loop run.
		stop = false;
		if (thread == null) {
			thread = new Thread(new ReceiveThread());
			thread.start();
		}
		// If the system kills the process, it recreates the service later.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stop = true;
		super.onDestroy();
	}

	class ReceiveThread implements Runnable {
		@Override
		public void run() {
			String host = Uri.parse(HttpUtils.HTTP_URL).getHost();
			while (!stop) {
				// try-with-resources closes the socket at the end of each connection attempt,
				// including failed ones.
				try (Socket socket = new Socket()) {
					// The connect attempt gives up after 3 seconds.
					socket.connect(new InetSocketAddress(host, PORT), 3000);
					// Reads give up after 1 second, so the inner loop checks stop at least once a
					// second.
					socket.setSoTimeout(1000);
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					while (!stop) {
						String line;
						try {
							line = reader.readLine();
						} catch (java.net.SocketTimeoutException e) {
							// A timeout means only that no data has come yet; the same connection
							// is read again.
							continue;
						}
						if (line == null) {
							// End of stream means the camera closed the connection; the outer loop
							// reconnects after the pause.
							break;
						}
						// While isHidden is set, lines are read and dropped, not kept for later.
						if (!isHidden && line.trim().length() > 0) {
							Intent intent = new Intent(MainActivity.SOCKET_RCV);
							// Only this app's receivers get the broadcast.
							intent.setPackage(getPackageName());
							intent.putExtra("action", "RcvStr");
							intent.putExtra("content", line);
							sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
					// Unreachable hosts and refused or dropped connections all end here and fall
					// through to the one-second retry.
					Log.i("SocketService", "camera link: " + e.getMessage());
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the thread.
					return;
				}
			}
		}
	}
}
