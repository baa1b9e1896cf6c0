/*
 * Keeps one queue per name in a static map: callers get it with getInstance, set the result
 * callback with init, add items, then call checkResend, which starts a single sender thread if
 * none is alive. That thread takes items in arrival order, sends each as a ping, a TCP check or an
 * HTTP request, and passes the result string with the item's transParam to the callback. close
 * interrupts the thread; items still queued wait for the next checkResend.
 */
package com.netease.unisdk.dctool;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A named queue of requests, sent one at a time, in order, on a thread of its own. Each result is
 * handed with the item's transParam to the HTTPCallback given to init.
 */
public class HTTPQueue {
	private static final String TAG = "HTTPQueue";
	/**
	 * Plain HashMap, touched only inside the synchronized getInstance.
	 */
	private static final Map<String, HTTPQueue> queues = new HashMap<String, HTTPQueue>();

	/**
	 * Unbounded; take in the sender thread blocks while it is empty.
	 */
	private final LinkedBlockingQueue<QueueItem> items = new LinkedBlockingQueue<QueueItem>();
	/**
	 * volatile so the sender thread sees a callback set later from another thread.
	 */
	private volatile HTTPCallback callback;
	private Thread sender;

	public static class QueueItem {
		public String method;
		public String url;
		public String transParam;
		public boolean bSync;
		/** In seconds; 0 means NetUtils.CONNECTION_TIMEOUT. */
		public int connectionTimeout;
		/** In seconds; 0 means NetUtils.SO_TIMEOUT. */
		public int soTimeout;
		/**
		 * Empty by default, so an item without setHeaders sends no extra headers.
		 */
		private Map<String, String> headers = new HashMap<String, String>();
		private String body;

		public void setHeaders(Map<String, String> headers) {
			this.headers = headers;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}

	public static synchronized HTTPQueue getInstance(String name) {
		HTTPQueue queue = queues.get(name);
		if (queue == null) {
			queue = new HTTPQueue();
			queues.put(name, queue);
		}
		return queue;
	}

	public static QueueItem NewQueueItem() {
		return new QueueItem();
	}

	public void init(Context context, HTTPCallback callback) {
		this.callback = callback;
	}

	public void addItem(QueueItem item) {
		// Only queues the item; nothing is sent until a sender thread is running.
		items.add(item);
	}

	/** Makes sure that the sending thread runs, so that what waits in the queue is sent. */
	public synchronized void checkResend() {
		// A thread that has ended, after close or an interruption, is replaced, so calling this
		// again is how a closed queue resumes.
		if (sender == null || !sender.isAlive()) {
			sender = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The interrupt flag is checked only between items; an interrupt while
						// take waits ends the thread through InterruptedException.
						while (!Thread.currentThread().isInterrupted()) {
							QueueItem item = items.take();
							String result = send(item);
							// A RuntimeException from the callback is logged and the next item is
							// taken, so one bad result does not stop the queue.
							try {
								callback.processResult(result, item.transParam);
							} catch (RuntimeException e) {
								LogUtils.w(TAG, "processResult failed for " + item.transParam + ": " + e);
							}
						}
					} catch (InterruptedException e) {
						LogUtils.d(TAG, "queue closed");
					}
				}
			}, "HTTPQueue");
			sender.start();
		}
	}

	public synchronized void close() {
		if (sender != null) {
			sender.interrupt();
			// Clearing the field lets the next checkResend start a new thread.
			sender = null;
		}
	}

	private static String send(QueueItem item) {
		// Seconds become milliseconds: 5 gives 5000; 0 or less falls back to the default.
		int soTimeout = item.soTimeout > 0 ? item.soTimeout * 1000 : NetUtils.SO_TIMEOUT;
		if ("PING".equals(item.method)) {
			return NetUtils.ping(item.url, 4, item.soTimeout);
		}
		if ("TCP".equals(item.method)) {
			// The port follows the last colon: host:8080 checks host on port 8080; a non-numeric
			// port returns "0".
			int colon = item.url.lastIndexOf(':');
			try {
				int port = Integer.parseInt(item.url.substring(colon + 1));
				return NetUtils.isTcpConnect(item.url.substring(0, colon), port, soTimeout) ? "1" : "0";
			} catch (NumberFormatException e) {
				return "0";
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(item.url).openConnection();
			conn.setRequestMethod(item.method);
			conn.setConnectTimeout(item.connectionTimeout > 0 ? item.connectionTimeout * 1000 : NetUtils.CONNECTION_TIMEOUT);
			conn.setReadTimeout(soTimeout);
			for (Map.Entry<String, String> header : item.headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// The body goes out as UTF-8 JSON; this Content-Type is set after the item's headers,
			// so it replaces any Content-Type among them.
			if (item.body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(item.body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// HEAD returns the status code as text, such as 200, without reading a body.
			if ("HEAD".equals(item.method)) {
				return String.valueOf(code);
			}
			byte[] body = NetUtils.readAll(conn.getInputStream());
			// A body that breaks off midway counts as a failed request.
			return body == null ? "" : new String(body, "UTF-8");
		} catch (Exception e) {
			LogUtils.w(TAG, item.method + " " + item.url + " failed: " + e);
			// Any failure gives -1 for HEAD, otherwise an empty string, the same as an empty body.
			return "HEAD".equals(item.method) ? "-1" : "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
