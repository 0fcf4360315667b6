// Stand-in for xUtils 2 (com.lidroid.xutils): HttpHandler, one HttpUtils request (send or download) run on a worker
// thread with HttpURLConnection, its callbacks posted to the main thread.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final int TIMEOUT = 15000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target; // null for send
	private final boolean autoResume;
	private final boolean autoRename;
	private volatile RequestCallBack<T> callBack;
	private State state = State.WAITING;
	private long lastLoading;

	/** A send: the response body is the result. */
	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		this(method, url, params, null, false, false, callBack);
	}

	/** A download into target: the File is the result. */
	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this(HttpRequest.HttpMethod.GET, url, null, new File(target), autoResume, autoRename, callBack);
	}

	private HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public synchronized State getState() {
		return state;
	}

	public synchronized boolean isCancelled() {
		return state == State.CANCELLED;
	}

	/** Stops the request unless it has already ended; onCancelled follows, and no other callback. */
	public void cancel() {
		synchronized (this) {
			if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
				return;
			}
			state = State.CANCELLED;
		}
		post(new Call() {
			@Override
			void call(RequestCallBack<T> cb) {
				cb.onCancelled();
			}
		});
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void setRequestCallBack(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (!moveTo(State.STARTED)) {
			return;
		}
		post(new Call() {
			@Override
			void call(RequestCallBack<T> cb) {
				cb.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			final ResponseInfo<T> info = new ResponseInfo<T>((T) (target == null ? send(conn) : download(conn)));
			if (moveTo(State.SUCCESS)) {
				post(new Call() {
					@Override
					void call(RequestCallBack<T> cb) {
						cb.onSuccess(info);
					}
				});
			}
		} catch (IOException e) {
			fail(new HttpException(e), String.valueOf(e.getMessage()));
		} catch (HttpException e) {
			fail(e, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the params (multipart when a File is among them, else url-encoded) and reads the body. */
	private String send(HttpURLConnection conn) throws IOException, HttpException {
		if (params != null && method == HttpRequest.HttpMethod.POST) {
			List<Object> pieces = new ArrayList<Object>(); // byte[] and File
			if (params.hasFile()) {
				String boundary = "----xutils" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (Object[] part : params.parts) {
					String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"";
					if (part[1] instanceof File) {
						pieces.add(bytes(head + "; filename=\"" + ((File) part[1]).getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
						pieces.add(part[1]);
						pieces.add(bytes("\r\n"));
					} else {
						pieces.add(bytes(head + "\r\n\r\n" + part[1] + "\r\n"));
					}
				}
				pieces.add(bytes("--" + boundary + "--\r\n"));
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder form = new StringBuilder();
				for (Object[] part : params.parts) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) part[0], "UTF-8"))
							.append('=').append(part[1] == null ? "" : URLEncoder.encode((String) part[1], "UTF-8"));
				}
				pieces.add(bytes(form.toString()));
			}
			long total = 0;
			for (Object piece : pieces) {
				total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			try {
				long current = 0;
				for (Object piece : pieces) {
					if (piece instanceof File) {
						InputStream in = new FileInputStream((File) piece);
						try {
							current = copy(in, out, total, current, true);
						} finally {
							in.close();
						}
					} else {
						out.write((byte[]) piece);
						current += ((byte[]) piece).length;
						loading(total, current, true);
					}
				}
			} finally {
				out.close();
			}
		}
		checkStatus(conn, conn.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, body, conn.getContentLengthLong(), 0, false);
		} finally {
			in.close();
		}
		return body.toString("UTF-8");
	}

	/** Saves the body into target, resuming with a Range header when autoResume and part of it is there. */
	private File download(HttpURLConnection conn) throws IOException, HttpException {
		long start = autoResume && target.exists() ? target.length() : 0;
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int status = conn.getResponseCode();
		if (status == 416 && start > 0) {
			return target; // nothing left to fetch
		}
		checkStatus(conn, status);
		boolean append = status == HttpURLConnection.HTTP_PARTIAL;
		if (!append) {
			start = 0;
		}
		long length = conn.getContentLengthLong();
		long total = length < 0 ? -1 : start + length;
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(target, append);
		try {
			copy(in, out, total, start, false);
		} finally {
			out.close();
			in.close();
		}
		if (autoRename) {
			// The name the server gives in Content-Disposition, when it gives one and it is free.
			String disposition = conn.getHeaderField("Content-Disposition");
			int at = disposition == null ? -1 : disposition.indexOf("filename=");
			if (at >= 0) {
				String name = disposition.substring(at + 9).split(";")[0].replace("\"", "").trim();
				File renamed = new File(dir, name);
				if (name.length() > 0 && !renamed.exists() && target.renameTo(renamed)) {
					return renamed;
				}
			}
		}
		return target;
	}

	private static void checkStatus(HttpURLConnection conn, int status) throws IOException, HttpException {
		if (status < 200 || status >= 300) {
			throw new HttpException(status + " " + conn.getResponseMessage());
		}
	}

	/** Copies in to out, reporting progress; stops with an IOException once cancelled. */
	private long copy(InputStream in, OutputStream out, long total, long current, boolean uploading) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (isCancelled()) {
				throw new IOException("cancelled");
			}
			out.write(buffer, 0, n);
			current += n;
			loading(total, current, uploading);
		}
		return current;
	}

	/** Posts onLoading at most every 300 ms, and always for the last bytes. */
	private void loading(final long total, final long current, final boolean uploading) {
		long now = System.currentTimeMillis();
		// onLoading is throttled to a fixed 300 ms here, whereas xUtils uses the callback's rate,
		// 1000 ms by default.
		if ((now - lastLoading < 300 && current != total) || !moveTo(State.LOADING)) {
			return;
		}
		lastLoading = now;
		post(new Call() {
			@Override
			void call(RequestCallBack<T> cb) {
				if (!isCancelled()) {
					cb.onLoading(total, current, uploading);
				}
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		if (moveTo(State.FAILURE)) {
			post(new Call() {
				@Override
				void call(RequestCallBack<T> cb) {
					cb.onFailure(error, msg);
				}
			});
		}
	}

	/** False once cancelled: a cancelled request reports nothing more. */
	private synchronized boolean moveTo(State next) {
		if (state == State.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	private static byte[] bytes(String s) throws IOException {
		return s.getBytes("UTF-8");
	}

	private void post(Call call) {
		mainHandler.post(call);
	}

	/** A callback call run on the main thread with the callback current at that time. */
	private abstract class Call implements Runnable {
		@Override
		public void run() {
			RequestCallBack<T> cb = callBack;
			if (cb != null) {
				call(cb);
			}
		}

		abstract void call(RequestCallBack<T> cb);
	}
}
