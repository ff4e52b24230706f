package com.mz.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Network state and small helpers shared by the ad views.
 */
public class NetworkChecker {

	public static boolean isEmpty(String value) {
		// Whitespace does not count as empty.
		return value == null || value.length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * A new id for each ad request (i_request_id).
	 */
	public static String createRequestId() {
		// 32 hex characters with no hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Turns a colour from the server ("FFFFFF" or "#FFFFFF") into the "#RRGGBB" form that
	 * Color.parseColor reads.
	 */
	public static String decodeColor(String color) {
		String value = color.trim();
		// Only a missing '#' is added, and the length is not checked. Example: " FFFFFF " becomes
		// "#FFFFFF".
		return value.startsWith("#") ? value : "#" + value;
	}

	/**
	 * Downloads the image at url into dir/fileName, unless it is there already, and sends the
	 * callback a message whose arg1 is 0 on success and -1 on failure. endDatetime is the ad's end
	 * time; the image is kept regardless of it.
	 */
	public static void downloadImage(Context context, String url, String fileName, Handler callback, String dir,
			String endDatetime) {
		// The message is made first, so the callback gets exactly one message on every path.
		Message msg = callback.obtainMessage();
		msg.arg1 = 0;
		File file = new File(dir, fileName);
		// A file already there counts as success, and nothing is downloaded.
		if (!file.isFile()) {
			try {
				// Blocking network I/O on the calling thread, so this must not run on the main
				// thread.
				URLConnection con = new URL(url).openConnection();
				// 4 s to connect. The 3 s read limit applies to each read, not to the whole
				// download.
				con.setConnectTimeout(4000);
				con.setReadTimeout(3000);
				InputStream is = con.getInputStream();
				OutputStream os = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int read;
					while ((read = is.read(buffer)) != -1) {
						os.write(buffer, 0, read);
					}
				} finally {
					is.close();
					os.close();
				}
			} catch (Exception e) {
				Logger.error("downloadImage : " + e.getMessage());
				// The partial file goes, so a later call does not take it as already downloaded.
				file.delete();
				msg.arg1 = -1;
			}
		}
		callback.sendMessage(msg);
	}
}
