/*
 * Saves and loads objects with Java serialization. writeObject returns 0 on success and -1 if any
 * step throws. readObject returns null when the path is empty or missing or reading fails. Errors
 * are only logged.
 */
package com.mivinex.plugin.call.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
	public static int writeObject(String directPath, String fileName,
			Object obj) {
		File file = null;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		int ret = -1;
		try {
			File dir = new File(directPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The path is built by plain concatenation, so directPath must end with a separator:
			// "/a/b/" + "c.ser" gives "/a/b/c.ser", while "/a/b" gives "/a/bc.ser".
			String path = directPath + fileName;
			file = new File(path);
			// An existing file is deleted and recreated, so each write starts from an empty file.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			fos = new FileOutputStream(path);

			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			ret = 0;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;

	}

	public static boolean fileExists(String strFile) {

		// A null or empty string counts as not existing.
		return !TextUtils.isEmpty(strFile) && new File(strFile).exists();
	}

	public static Object readObject(String path) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object object = null;
		if (fileExists(path)) {
			try {
				fis = new FileInputStream(path);
				ois = new ObjectInputStream(fis);
				// The object is returned as a plain Object, so the caller must cast it to the type
				// that was written.
				object = ois.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return object;

	}

}
