/*
 * Downloads a file over HTTP into the external storage root and reports progress after each chunk
 * it writes. Both overloads end in the listener-based method; the ProgressDialog one only wraps
 * the dialog in a listener that sets its maximum and position. The call blocks on network I/O. It
 * returns the written file, or throws IOException on a status other than 200 or on a failed read
 * or write.
 */
package com.brasadex.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到外部存储，随时报告进度
 */
public class DownloadManager {

	/**
	 * Called after each chunk of up to 8192 bytes with the running byte count and the
	 * Content-Length, which HttpURLConnection gives as -1 when the length is unknown.
	 */
	public interface ProgressListener {
		void onProgress(int downloaded, int total);
	}

	/**
	 * 下载并在进度条对话框中显示进度
	 */
	public static File getFileFromServer(String path, final ProgressDialog pd) throws IOException {
		return getFileFromServer(path, new ProgressListener() {
			@Override
			public void onProgress(int downloaded, int total) {
				pd.setMax(total);
				pd.setProgress(downloaded);
			}
		});
	}

	public static File getFileFromServer(String path, ProgressListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		int total = conn.getContentLength();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(Environment.getExternalStorageDirectory(), name.isEmpty() ? "update.apk" : name);
		InputStream in = conn.getInputStream();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int downloaded = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				listener.onProgress(downloaded, total);
			}
		} finally {
			// out stays null if the file could not be opened, yet the input stream and the
			// connection are still released.
			if (out != null) {
				out.close();
			}
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
