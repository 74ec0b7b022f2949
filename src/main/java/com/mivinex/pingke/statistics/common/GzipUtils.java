/*
 * Gzips a string's default-charset bytes and returns the compressed bytes as an ISO-8859-1 string,
 * one char per byte, so the bytes can travel through string APIs unchanged. Null or empty input is
 * returned as it is.
 */
package com.mivinex.pingke.statistics.common;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
	

	public static String compress(String str) throws IOException {
		if(!TextUtils.isEmpty(str)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes());
			gzip.close();
			// ISO-8859-1 maps every byte 0–255 to the char with the same value, so no byte is lost
			// or changed.
			str = out.toString("ISO-8859-1");
		}
		
		return str;
	}
}
