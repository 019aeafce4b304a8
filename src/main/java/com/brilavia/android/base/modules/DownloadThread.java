/*
 * Downloads one URL over HttpURLConnection into a file truncated first, reporting each buffer
 * written and the end result to a DownloadListener. A volatile stopped flag set by cancel is
 * checked after every read, so cancellation exits quietly; failed records an I/O error inside the
 * transfer so run can tell a dropped connection from a cancel when transferData returns false.
 */
package com.brilavia.android.base.modules;

import com.brilavia.android.base.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

class DownloadThread extends Thread {

	/**
	 * 下载的地址
	 */
	private String url;
	/**
	 * 下载文件保存的路径
	 */
	private String path;

	/**
	 * 下载回调接口实例
	 */
	private DownloadListener listener;

	/**
	 * 是否停止下载
	 */
	private volatile Boolean stopped;
	
	Boolean failed;
	
	private long totalLength;

	DownloadThread(String url, String path, DownloadListener listener) {
		this.url = url;
		this.path = path;
		this.listener = listener;
	}

	/**
	 * Connect timeout is 10 s and read timeout 30 s; every request asks for gzip or deflate and
	 * sends a desktop-browser User-Agent.
	 */
	public HttpURLConnection openConnection2(String url) throws IOException {
		URL mUrl = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(30000);
		urlConnection.setRequestMethod("GET");
		urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
		urlConnection.setRequestProperty("Accept", "*/*");
		urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36");
		return urlConnection;
	}

	@Override
	public void start() {
		// Setting stopped before super.start means the worker never unboxes a null flag in
		// transferData.
		stopped = false;
		super.start();
	}

	public void cancel() {
		this.stopped = true;
	}

	/**
	 * Returns true at end of stream, and false when cancelled or when a SocketException cut the
	 * stream; any other IOException is rethrown after failed is set. Example: 5000 bytes arriving
	 * as full 2048-byte reads give progress calls at 2048, 4096 and 5000.
	 */
	private boolean transferData(RandomAccessFile file, long downloaded, HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			int len;
			byte[] buffer = new byte[2048];
			while ((len = in.read(buffer)) != -1) {
				if (stopped)
					return false;
				file.write(buffer, 0, len);
				downloaded += len;
				listener.onProgress(totalLength, downloaded, len);
			}
			in.close();
			return true;
		} catch (IOException e) {
			failed = true;
			in.close();
			if (e instanceof SocketException) {
				Logger.logDebug(e.getMessage());
				return false;
			}
			throw e;
		}
	}
	public void run() {
		RandomAccessFile raf = null;
		HttpURLConnection connection = null;
		try {
			failed = false;
			connection = this.openConnection2(url);
			Logger.logDebugWithTag("url:%s, path:%s", url, path);
			raf = new RandomAccessFile(path, "rw");
			// Truncating to zero makes every run start the file from its first byte; nothing is
			// resumed.
			raf.setLength(0);
			final int contentLength = connection.getContentLength();
			// Both -1 (length unknown) and positive lengths transfer; a zero length skips the
			// transfer and goes straight to onComplete with an empty file.
			if (contentLength == -1 || contentLength > 0) {
				connection.connect();
				totalLength = contentLength;
				if (!transferData(raf, 0, connection)) {
					if (failed) {
						listener.onError(new Exception("网络异常"), null, null);
					}
					return;
				}
			}
			listener.onComplete(url);
			stopped = true;
		} catch (Throwable e) {
			stopped = true;
			if (e instanceof Exception) {
				listener.onError((Exception) e, null, null);
			}
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
