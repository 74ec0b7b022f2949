/*
 * Reads zip archives with ZipInputStream. findJarEntryName returns the first file entry ending in
 * ".jar". unzipFile first deletes destPath through deletePath and then writes each entry under it,
 * joining names by string concatenation. isInsideDest checks each joined path against the
 * directory containing destPath before anything is written. Errors are printed and reported as
 * null or false, not thrown.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩工具
 *
 */
public class ZipUtils {
	private final static String TAG = ZipUtils.class.getName();
	/**
	 * 获取压缩包中第一个jar文件的名称
	 */
	public static String findJarEntryName(String unZipfileName) {
		BufferedInputStream in = null;
		FileInputStream fin = null;
		ZipInputStream zin = null;
		try {
			fin = new FileInputStream(unZipfileName);
			in = new BufferedInputStream(fin);
			zin = new ZipInputStream(in);
			ZipEntry entry;
			// Entries are read in archive order and the full entry name is returned, so
			// "lib/a.jar" comes back with its folder; no match or any error gives null.
			while ((entry = zin.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					String jarName = entry.getName();
					if (jarName.endsWith(".jar")) {// jar包
						return jarName;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null)
					fin.close();
				if (in != null)
					in.close();
				if (zin != null)
					zin.close();
			} catch (IOException e) {
			}
			
		}
		return null;
	}

	/** 解压缩功能. 
	 * 先删除destPath，再将unZipfileName文件解压到destPath路径
	 */
	public static boolean unzipFile(Context context, String unZipfileName,
			String destPath) {
		BufferedInputStream in = null;
		FileInputStream fin = null;
		FileOutputStream fout = null;
		ZipInputStream zin = null;
		boolean ret = false;
		// Deletion happens before the archive is opened, so a missing or unreadable archive still
		// leaves destPath removed; its result is only logged.
		String delete = deletePath(destPath)+"";
			Logger.debug(TAG, "unZipfileName==>"+unZipfileName);
			Logger.debug(TAG, "destPath==>"+destPath);
			Logger.debug(TAG, "delete==>"+delete);
		byte[] buffer = new byte[4096];
		int len = -1;
		try {
			fin = new FileInputStream(unZipfileName);
			in = new BufferedInputStream(fin);
			zin = new ZipInputStream(in);
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Set once any entry is read, so an empty archive returns false even though
				// nothing failed.
				ret = true;
				// destPath "/d/p/" plus "lib/a.jar" gives "/d/p/lib/a.jar", while "/d/p" plus
				// "a.jar" gives "/d/pa.jar", so destPath needs a trailing separator.
				File entryFile = new File(destPath + entry.getName());
				// The throw lands in the catch below and returns false; entries already written
				// stay on disk.
				if (!isInsideDest(destPath, entryFile)) {
					throw new IOException("Entry outside destination: " + entry.getName());
				}
				if (!entry.isDirectory()) {
					File parentFile = entryFile.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					fout = new FileOutputStream(entryFile);

					// 写到输出流
					while ((len = zin.read(buffer)) > 0) {
						fout.write(buffer, 0, len);
					}
					fout.close();
				} else {
					entryFile.mkdirs();
				}
				zin.closeEntry();
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			try {
				if (fin != null)
					fin.close();
				if (in != null)
					in.close();
				if (zin != null)
					zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * 判断解压目标是否位于destPath所在目录之内
	 */
	private static boolean isInsideDest(String destPath, File target) throws IOException {
		// Appending "x" before taking the parent yields the directory holding destPath: "/d/p/"
		// gives "/d/p" and "/d/p" gives "/d"; canonical form resolves ".." segments.
		File base = new File(destPath + "x").getCanonicalFile().getParentFile();
		if (base == null) {
			return false;
		}
		String basePath = base.getPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// The trailing separator keeps base "/d/p" from accepting "/d/pq/file".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
     * 递归删除目录下的所有文件及子目录下所有文件
     * 
     * @param dir
     *            将要删除的文件目录
     * @return boolean the result of the last deletion attempted
     */
    private static boolean deleteDirectory(File dir) throws Exception {
        // Only files are deleted; the directories themselves remain, and an empty directory yields
        // false.
        File[] entries = dir.listFiles();
        // A null from listFiles throws here; deletePath catches it and returns false.
        int sz = entries.length;
        boolean isdelete = false;
        for (int i = 0; i < sz; i++) {
            if (entries[i].isDirectory()) {
                isdelete = deleteDirectory(entries[i]);
            } else {
                isdelete = entries[i].delete();
            }
        }
        return isdelete;
    }
    
    /**
     * 删除文件或目录
     */
    public static boolean deletePath(String filePath) {
    	boolean delete = false;
        try {
    		// A null, empty or missing path returns false without touching the disk.
    		if (!TextUtils.isEmpty(filePath)) {
                File item = new File(filePath);
                if (null != item && item.exists()) {
                    if (item.isDirectory()) {
                        delete = deleteDirectory(item);
                    } else {
                        delete = item.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }
}
