/*
 * Writes one object to a file with Java serialization and reads it back. Both methods report
 * failure by returning null rather than throwing.
 */
package com.brilavia.android.base.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtils {
	/**
	 * Absolute path of the primary external storage, read once when the class loads; the two
	 * methods take a File and do not read it.
	 */
	public static String storageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static String saveObject(File file, Object obj) {
		String ret = null;
		ObjectOutputStream out = null;
		try {
			// A missing file is created first; if it still cannot be written, null is returned
			// without writing.
			if (!file.exists()) {
				file.createNewFile();
			}

			if (!file.canWrite()) {
				return ret;
			}

			// Overwrites earlier contents; any exception is printed and gives null, and the stream
			// is closed in every case.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
			ret = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Returns null for a null, missing or unreadable file, or a stored null; the generic cast is
	 * unchecked, so a wrong type fails only where the caller uses the result.
	 */
	public static synchronized <T> T loadObject(File file,
			Class<T> expectedCls) {
		T obj = null;
		if (file != null && file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				Object readObj = in.readObject();
				if (readObj != null) {
					return (T) readObj;
				}
			} catch (Exception e) {
				Log.w("SerializableUtils",
						"load(): " + e.getMessage() + " name: "
								+ file.getAbsolutePath());
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
			}
		}

		return obj;
	}
}
