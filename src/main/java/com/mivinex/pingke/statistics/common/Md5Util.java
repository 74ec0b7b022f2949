/*
 * Hashes a string's default-charset bytes with MD5 and returns 32 lowercase hex digits, or "" if
 * the algorithm is unavailable.
 */
package com.mivinex.pingke.statistics.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5(String value) {
		String md5str = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(value.getBytes());
			byte[] messageDigest = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				int cv = 0xFF & messageDigest[i];
				// Pads to two digits, so byte 0x0a gives "0a" and not "a".
				if (cv < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(cv));
			}
			md5str = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}


		return md5str;
	}

}
