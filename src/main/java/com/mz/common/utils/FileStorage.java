package com.mz.common.utils;

import android.content.Context;

import com.mz.common.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Values kept as one file each in the app's files folder (the ad id lives here).
 */
public class FileStorage {
	private final File dir;

	public FileStorage(Context context) {
		// The folder is made only on the first write.
		dir = new File(context.getFilesDir(), "mz_storage");
	}

	public boolean has(String key) {
		// isFile, so a folder with that name does not count.
		return new File(dir, key).isFile();
	}

	/**
	 * The stored value, or "" when there is none or it cannot be read.
	 */
	public String read(String key) {
		File file = new File(dir, key);
		// key is used as a file name under dir. A missing file throws FileNotFoundException, which
		// gives "".
		try (DataInputStream is = new DataInputStream(new FileInputStream(file))) {
			// The whole file is read into memory at once.
			byte[] data = new byte[(int) file.length()];
			is.readFully(data);
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	public void write(String key, String value) {
		// If mkdirs fails, the open below fails and the error is logged.
		dir.mkdirs();
		// The file is truncated, so value replaces what was there. A failure is only logged.
		try (OutputStream os = new FileOutputStream(new File(dir, key))) {
			os.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.error("FileStorage : " + e.getMessage());
		}
	}
}
