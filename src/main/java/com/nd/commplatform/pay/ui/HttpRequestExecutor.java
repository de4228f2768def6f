/*
 * Runs HTTP transfers for callers: each sendRequest variant fixes method, body, content type and
 * where the reply goes, then start records a Task under a fresh id and runs it on a daemon thread.
 * The worker connects, writes any body, reads the reply into memory, a ResponseHolder or a file,
 * and reports through the Task's handler, which bindHandler may swap mid-request. Tasks stay in
 * the map after they end, so the getters keep working until closeRequest or reset removes them.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.commplatform.NdMiscCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each HTTP request on its own thread and reports to its RequestHandler with messages
 * (what = RequestHandler.TYPE_*, arg1 = request id): START with arg2 0, then either FINISH (the reply
 * is in the ResponseHolder, in getResponseText, or in the file saved) or ERROR with arg2 1 and the
 * exception. Downloads also report PROGRESS and RESULT (arg2 percent) and SIZE (Long[]{received,
 * total}). Messages are posted, so they arrive after sendRequest has returned. A packet reply whose
 * code is 2 (session invalid) is also told to NdMiscCallbackListener on the main thread.
 */
public class HttpRequestExecutor {
	/**
	 * Static, so request ids stay distinct across all executors in the process.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final Map<Integer, Task> tasks = new ConcurrentHashMap<Integer, Task>();
	private boolean logEnabled = true;
	private long retryDelay;

	private static class Task {
		String url;
		byte[] body;
		String contentType;
		ResponseHolder holder;
		String savePath;
		HashMap<String, Object> headers;
		/**
		 * Volatile because other threads touch these while the worker runs: bindHandler swaps the
		 * handler, cancelRequest reads the connection and sets cancelled.
		 */
		volatile RequestHandler handler;
		volatile HttpURLConnection connection;
		volatile boolean cancelled;
		/**
		 * -1 until the reply headers arrive, and still -1 when the server sends no length.
		 */
		long contentLength = -1;
		/**
		 * The reply as UTF-8 text, or for a download the path of the saved file.
		 */
		String responseText;
		Map<String, List<String>> headerFields;
	}

	/** GET into the holder. */
	public int sendRequest(String url, ResponseHolder resp, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, null, null, resp, null, headers, handler);
	}

	/** POST of text into the holder. */
	public int sendRequest(String url, String params, ResponseHolder resp, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		// The text is turned into bytes with the platform's default charset; no Content-Type is
		// set.
		return start(url, params.getBytes(), null, resp, null, headers, handler);
	}

	/** POST of text; the reply is read with getResponseText. */
	public int sendRequest(String url, String params, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, params.getBytes(), null, null, null, headers, handler);
	}

	/** Download: GET (or POST) url into the file savePath, or into that directory when it ends with "/". */
	public int sendRequest(String url, String savePath, boolean postMethod, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		// An empty body is what makes the worker use POST; nothing is written.
		return start(url, postMethod ? new byte[0] : null, null, null, savePath, headers, handler);
	}

	/** POST of bytes into the holder. */
	public int sendRequest(String url, byte[] rawData, ResponseHolder resp, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, rawData, null, resp, null, headers, handler);
	}

	/** Multipart POST; the reply is read with getResponseText. */
	public int sendRequest(String url, byte[] rawData, String boundary, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, rawData, "multipart/form-data; boundary=" + boundary, null, null, headers, handler);
	}

	public int sendRequest(String url, byte[] rawData, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, rawData, null, null, null, headers, handler);
	}

	public int sendRawRequest(String url, byte[] rawData, ResponseHolder resp, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, rawData, "application/octet-stream", resp, null, headers, handler);
	}

	public int sendStreamRequest(String url, byte[] rawData, ResponseHolder resp, HashMap<String, Object> headers,
			RequestHandler handler, Context context) {
		return start(url, rawData, "application/octet-stream", resp, null, headers, handler);
	}

	public String getResponseText(int requestId) {
		Task task = tasks.get(requestId);
		return task == null ? null : task.responseText;
	}

	public long getContentLength(int requestId) {
		Task task = tasks.get(requestId);
		return task == null ? -1 : task.contentLength;
	}

	/** The connection of a request still transferring, else null. */
	public HttpURLConnection getConnection(int requestId) {
		Task task = tasks.get(requestId);
		return task == null ? null : task.connection;
	}

	public Map<String, List<String>> getHeaderFields(int requestId) {
		Task task = tasks.get(requestId);
		return task == null ? null : task.headerFields;
	}

	public void closeRequest(int requestId) {
		// Removing first makes later lookups of the id return null; a transfer still running is
		// cut off by the disconnect.
		Task task = tasks.remove(requestId);
		if (task != null && task.connection != null) {
			task.connection.disconnect();
		}
	}

	public void cancelRequest(int requestId) {
		Task task = tasks.get(requestId);
		// The cancelled flag makes the worker stop copying and skip FINISH and ERROR; a second
		// call posts nothing more.
		if (task != null && !task.cancelled) {
			task.cancelled = true;
			if (task.connection != null) {
				task.connection.disconnect();
			}
			post(task, requestId, RequestHandler.TYPE_CANCEL, 0, null);
		}
	}

	public void reset() {
		// Cancels every task, then empties the map, so no id can be looked up afterwards.
		for (Integer id : tasks.keySet()) {
			cancelRequest(id);
		}
		tasks.clear();
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/** Pause before the one retry of a request whose connection failed; 0, the default, means no retry. */
	public void setRetryDelay(long retryDelay) {
		this.retryDelay = retryDelay;
	}

	/** Later messages of the request go to handler. */
	public void bindHandler(int requestId, RequestHandler handler) {
		Task task = tasks.get(requestId);
		if (task != null) {
			task.handler = handler;
		}
	}

	private int start(String url, byte[] body, String contentType, ResponseHolder holder, String savePath,
			HashMap<String, Object> headers, RequestHandler handler) {
		// getAndIncrement gives each call its own id even when several threads start requests at
		// once.
		final int id = nextId.getAndIncrement();
		final Task task = new Task();
		task.url = url;
		task.body = body;
		task.contentType = contentType;
		task.holder = holder;
		task.savePath = savePath;
		task.headers = headers;
		task.handler = handler;
		// Stored before the thread starts, so the returned id can be bound, cancelled or queried
		// at once.
		tasks.put(id, task);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				execute(id, task);
			}
		}, "HttpRequestExecutor-" + id);
		thread.setDaemon(true);
		thread.start();
		return id;
	}

	private void execute(int id, Task task) {
		post(task, id, RequestHandler.TYPE_START, 0, null);
		try {
			try {
				// Only an IOException from the first attempt is retried, once, after retryDelay
				// ms; a failure of the second attempt, or an interrupted sleep, reaches the outer
				// catch as ERROR.
				transfer(id, task);
			} catch (IOException e) {
				// No retry when retries are off or the request was cancelled, since the cancel is
				// what made the transfer fail.
				if (retryDelay <= 0 || task.cancelled) {
					throw e;
				}
				Thread.sleep(retryDelay);
				transfer(id, task);
			}
			// A cancelled request already got CANCEL from cancelRequest, so FINISH is skipped.
			if (!task.cancelled) {
				post(task, id, RequestHandler.TYPE_FINISH, 0, null);
			}
		} catch (Exception e) {
			if (logEnabled) {
				Logger.warn("HttpRequestExecutor", task.url + ": " + e, null);
			}
			if (!task.cancelled) {
				post(task, id, RequestHandler.TYPE_ERROR, 1, e);
			}
		} finally {
			// Cleared on every exit, so getConnection returns null once the request has ended.
			task.connection = null;
		}
	}

	private void transfer(int id, Task task) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
		// Published before connecting so cancelRequest and closeRequest can disconnect this
		// attempt.
		task.connection = conn;
		conn.setConnectTimeout(NetworkConfig.connectTimeout);
		conn.setReadTimeout(NetworkConfig.readTimeout);
		if (task.headers != null) {
			for (Map.Entry<String, Object> header : task.headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
			}
		}
		if (task.body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (task.contentType != null) {
				conn.setRequestProperty("Content-Type", task.contentType);
			}
			OutputStream out = conn.getOutputStream();
			out.write(task.body);
			out.close();
		}
		int status = conn.getResponseCode();
		// Any status outside 200-299, e.g. 404 or 304, counts as a failed transfer and may be
		// retried.
		if (status / 100 != 2) {
			throw new IOException("HTTP " + status);
		}
		task.headerFields = conn.getHeaderFields();
		task.contentLength = conn.getContentLength();
		InputStream in = conn.getInputStream();
		try {
			if (task.savePath != null) {
				download(id, task, in);
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, null, 0);
				byte[] data = out.toByteArray();
				if (task.holder != null) {
					task.holder.setData(data);
					// Only POSTs into a holder are checked, and only replies of at least 32 bytes
					// are parsed as a packet; a getId of 2 triggers notifySessionInvalid on the
					// main thread after the data is stored.
					if (task.body != null && data.length >= 32 && new EncryptedJsonPacket(data).getId() == 2) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								NdMiscCallbackListener.notifySessionInvalid();
							}
						});
					}
				}
				// The text is kept even when the holder got the bytes, and TYPE_TEXT goes out
				// before FINISH, which execute sends after transfer returns.
				task.responseText = new String(data, "utf-8");
				post(task, id, RequestHandler.TYPE_TEXT, 0, task.responseText);
			}
		} finally {
			in.close();
		}
	}

	private void download(int id, Task task, InputStream in) throws IOException {
		String path = task.savePath;
		if (path.endsWith("/")) {
			// A directory target takes the last segment of the URL's path as file name, e.g. path
			// /files/app.apk saved under dir/ becomes dir/app.apk; the query string is left out.
			String name = new URL(task.url).getPath();
			path += name.substring(name.lastIndexOf('/') + 1);
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out, task, id);
		} finally {
			out.close();
		}
		task.responseText = file.getPath();
	}

	private void copy(InputStream in, OutputStream out, Task task, int id) throws IOException {
		byte[] buffer = new byte[8192];
		long received = 0;
		int lastPercent = -1;
		int n;
		while ((n = in.read(buffer)) != -1) {
			// Checked for each chunk, so a cancel the disconnect has not already ended stops the
			// copy within one more read.
			if (task != null && task.cancelled) {
				throw new IOException("cancelled");
			}
			out.write(buffer, 0, n);
			received += n;
			if (task != null) {
				post(task, id, RequestHandler.TYPE_SIZE, 0, new Long[] { received, task.contentLength });
				// E.g. 8192 of 20000 bytes gives 819200 / 20000 = 40 percent; with no known length
				// the percent stays 0 and is posted once. The long product keeps large files from
				// overflowing.
				int percent = task.contentLength > 0 ? (int) (received * 100 / task.contentLength) : 0;
				// SIZE goes out for every chunk, PROGRESS and RESULT only when the whole percent
				// changes.
				if (percent != lastPercent) {
					lastPercent = percent;
					post(task, id, RequestHandler.TYPE_PROGRESS, percent, null);
					post(task, id, RequestHandler.TYPE_RESULT, percent, null);
				}
			}
		}
	}

	private void post(Task task, int id, int what, int arg2, Object obj) {
		// Read once into a local because bindHandler may replace the field meanwhile; with no
		// handler the message is dropped.
		RequestHandler handler = task.handler;
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, id, arg2, obj));
		}
	}
}
