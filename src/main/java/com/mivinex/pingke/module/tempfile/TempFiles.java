/*
 * Builds a File whose path is AppPaths.emoticonsDir followed by the current time in milliseconds,
 * creating the directory if it is absent. The file itself is not created, and two calls in the
 * same millisecond return the same path.
 */
package com.mivinex.pingke.module.tempfile;

import com.mivinex.pingke.common.AppPaths;

import java.io.File;

public class TempFiles {
	
	/**
	 * 创建临时文件
	 * @return 返回临时文件句柄
	 */
	public static File createTempFile() {
		String tmpPath = AppPaths.emoticonsDir;

		File dir = new File(tmpPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(tmpPath + System.currentTimeMillis());
	}

}
