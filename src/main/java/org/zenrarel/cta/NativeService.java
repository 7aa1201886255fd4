/*
 * Keeps a TCP link to a camera host in a background service. initNetwork runs on a worker thread,
 * reads lines and turns known keywords into broadcasts. A SEND_DATA_TO_DEVICE broadcast writes its
 * "data" extra as a line from another thread. Each send arms a 3-second check on mHandler, and any
 * received line cancels it. If the check fires with nothing received, disconnectTcpNet drops the
 * link and broadcasts RECONNECT_DEVICE_TCP, which this service's own receiver answers by starting
 * a new network thread. The socket, reader and writer fields are shared by all of these threads.
 */
package org.zenrarel.cta;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class NativeService extends Service {
	/**
	 * Broadcasts match by these exact strings, so values also declared in SettingActivity must
	 * stay identical to these.
	 */
	public static final String CAPTURE_DEVICE = "com.ypc.camera.capture";
	public static final String RECORD_STOP_DEVICE = "com.ypc.camera.record.stop";
	public static final String RECORD_START_DEVICE = "com.ypc.camera.record.start";
	public static final String DISCONNECT_TO_DEVICE = "com.ypc.camera.record.disconnect";
	public static final String RECONNECT_DEVICE_TCP = "com.ypc.camera.record.reconnecttcp";
	public static final String SEND_DATA_TO_DEVICE = "com.ypc.camera.record.senddata";
	public static final String GET_INFO_DEVICE = "com.ypc.camera.getinfo";
	public static final String RECONCENT_DEVICE = "com.wofeng.doorbell.reconnectdevice";
	public static final String SET_RESOLUTION_SUCCESS = "com.ypc.camera.setreolution";

	public static String mPreviewResolution = "1280x720";
	public static int mVideoHeight = 720;
	public static int mVideoWidth = 1280;

	/**
	 * Set true by every received line; set false when a link ends or a RECONCENT_DEVICE broadcast
	 * arrives.
	 */
	public static boolean mConnect = false;

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Cleared on each send and set by any received line; the 3-second check reads it to decide
	 * whether the link is dead.
	 */
	private boolean mDataReceive = false;
	protected static final int DETECT_DATA_RECEIVED = 20;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can't be bound, only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("size", "NativeService onCreate");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Log.d("size", "onReceive action:" + action);
				if (RECONNECT_DEVICE_TCP.equals(action)) {
					// A new network thread starts only when no usable socket exists, so a live
					// link doesn't get a second reader. disconnectTcpNet nulls the socket before
					// it broadcasts, so its reconnect always gets through.
					if (socket == null || !socket.isConnected()) {
						startNetworkThread();
					}
				} else if (RECONCENT_DEVICE.equals(action)) {
					Log.i("size", "disconnectTcpNet");
					// Only the flag changes here; the socket and its reader thread are left
					// running.
					mConnect = false;
				} else if (SEND_DATA_TO_DEVICE.equals(action)) {
					String data = intent.getStringExtra("data");
					// Data that arrives while no open socket exists is dropped, and no check is
					// armed for it.
					if (socket != null && !socket.isOutputShutdown()) {
						final String sendData = data + "\n";
						Log.i("size", "send data=" + sendData);
						mDataReceive = false;
						// Removing first keeps one pending check, timed from the latest send. For
						// sends at 0 s and 1 s, the check fires at 4 s.
						mHandler.removeMessages(DETECT_DATA_RECEIVED);
						mHandler.sendEmptyMessageDelayed(DETECT_DATA_RECEIVED,
								3000);

						// The write runs on its own thread because Android forbids socket I/O on
						// the main thread. It sends this broadcast's data, and nothing while the
						// link has no writer.
						new Thread(new Runnable() {
							@Override
							public void run() {
								PrintWriter writer = out;
								if (writer != null) {
									writer.println(sendData);
								}
							}
						}).start();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CAPTURE_DEVICE);
		intentFilter.addAction(RECORD_START_DEVICE);
		intentFilter.addAction(RECORD_STOP_DEVICE);
		intentFilter.addAction(RECONNECT_DEVICE_TCP);
		intentFilter.addAction(SEND_DATA_TO_DEVICE);
		intentFilter.addAction(RECONCENT_DEVICE);
		// From Android 13 a dynamic receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// keeps other apps' broadcasts from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("size", "NativeService onStartCommand");
		// Each start command spawns a thread; initNetwork reuses the socket field if it is already
		// set.
		startNetworkThread();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		// Closing the socket also ends the read blocked in initNetwork.
		Socket link = socket;
		if (link != null) {
			try {
				link.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private void startNetworkThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				initNetwork();
			}
		}).start();
	}

	/**
	 * These are written by the network thread and the disconnect thread and read by sender
	 * threads, which is why readers take a local copy first.
	 */
	public Socket socket = null;
	public BufferedReader in = null;
	public PrintWriter out = null;

	/**
	 * Blocks until the peer closes the stream, so it must not run on the main thread. A camera
	 * that can't be reached ends it at once; a link that fails ends as a closed one does, with
	 * the socket cleared and the disconnect broadcast.
	 */
	public void initNetwork() {
		Log.i("size", "initNetwork");
		Socket link = null;
		try {
			if (socket == null) {
				try {
					// The host comes from the camera.host system property, with a built-in
					// default; the port is fixed. A failed connect returns without a disconnect
					// broadcast, unlike the failures below.
					socket = new Socket(System.getProperty("camera.host", "192.168.168.1"), 8899);
					Log.i("size", "here");
				} catch (Exception e) {
					Log.i("size", "ZXS error 1");
					return;
				}
			}
			// link pins the socket this call works on, so the catch block closes only this socket.
			link = socket;

			if (socket.isConnected()) {
				Log.i("size", "connected server");
			}
			in = new BufferedReader(new InputStreamReader(socket
					.getInputStream()));
			// Auto-flush is on, so each println goes out at once without an explicit flush.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream())), true);
			while (true) {
				Log.i("size", "client receive wait");
				// readLine returns null only at end of stream, which is the orderly way out of the
				// loop.
				String str = in.readLine();
				if (str == null)
					break;
				Log.i("size", "client received =" + str);
				// Any line counts as proof the link is alive and cancels the pending check.
				mDataReceive = true;
				mConnect = true;
				mHandler.removeMessages(DETECT_DATA_RECEIVED);
				// The first matching keyword wins, so a line holding both PHOTOGRAPH and
				// Resolution only triggers a capture. Lines matching no keyword are ignored.
				if (str.contains("PHOTOGRAPH")) {
					Log.i("size", "client capture");
					Intent intent = new Intent(CAPTURE_DEVICE);
					sendBroadcast(intent);
				} else if (str.contains("SHOOT")) {
					Intent intent = new Intent(RECORD_START_DEVICE);
					sendBroadcast(intent);
				} else if (str.contains("SHUTDOWN")) {
					Intent intent = new Intent(RECORD_STOP_DEVICE);
					sendBroadcast(intent);
				} else if (str.contains("Resolution")) {
					Intent intent = new Intent(GET_INFO_DEVICE);
					// The whole line is passed on as the "data" extra.
					intent.putExtra("data", str);
					sendBroadcast(intent);
				} else if (str.contains("\"12\"")) {
					Intent intent = new Intent(SET_RESOLUTION_SUCCESS);
					sendBroadcast(intent);
				}
			}
			Log.i("size", "client read line null");
			in.close();
			// When disconnectTcpNet has already cleared these fields, closing and clearing the
			// socket are left to it.
			if (out != null && socket != null) {
				out.close();
				socket.close();
				socket = null;
			}
			mConnect = false;
			Intent intent = new Intent(DISCONNECT_TO_DEVICE);
			sendBroadcast(intent);
		} catch (Exception e) {
			// Only this link is cleared: after disconnectTcpNet the next one may already be open.
			Log.i("size", "client link failed " + e);
			if (link != null) {
				try {
					link.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (socket == link) {
				socket = null;
			}
			mConnect = false;
			Intent intent = new Intent(DISCONNECT_TO_DEVICE);
			sendBroadcast(intent);
		}
	}

	/**
	 * Closes on a background thread. The fields are reset to null so the next initNetwork opens a
	 * new socket, and only then is the reconnect asked for.
	 */
	public void disconnectTcpNet() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("size", "disconnectTcpNet 2");
				// The socket goes first: closing it ends a read blocked in initNetwork, which
				// holds the reader's lock that in.close() waits for.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (out != null) {
					out.close();
				}

				in = null;
				out = null;
				socket = null;
				Intent intent = new Intent(RECONNECT_DEVICE_TCP);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * Runs when the 3-second check fires. It acts only if no line arrived since the last send, and
	 * then drops the link, which leads to a reconnect.
	 */
	private void processDataReceived() {
		if (!mDataReceive) {
			mHandler.removeMessages(DETECT_DATA_RECEIVED);
			disconnectTcpNet();
		}
	}

	/**
	 * A Handler built with no Looper uses the creating thread's Looper, here the main thread where
	 * the service is constructed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DETECT_DATA_RECEIVED:
				processDataReceived();
				break;

			}
		}
	};
}
