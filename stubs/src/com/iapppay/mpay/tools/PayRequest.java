/*
 * Stand-in for the iapppay payment SDK's request builder and sign checker (com.iapppay.mpay.tools.PayRequest).
 * The signed string is "k=v&k=v&sign=<md5 hex of the parameters and the key>"; isLegalSign checks that form.
 */
package com.iapppay.mpay.tools;

import java.security.MessageDigest;

public class PayRequest {

	private final StringBuilder params = new StringBuilder();

	public void addParam(String key, Object value) {
		if (params.length() > 0) {
			params.append('&');
		}
		params.append(key).append('=').append(value);
	}

	public String genSignedUrlParamString(String signKey) {
		String data = params.toString();
		return data + "&sign=" + md5(data + signKey);
	}

	public static boolean isLegalSign(String signValue, String signKey) {
		if (signValue == null) {
			return false;
		}
		int index = signValue.lastIndexOf("&sign=");
		if (index < 0) {
			return false;
		}
		String data = signValue.substring(0, index);
		return md5(data + signKey).equals(signValue.substring(index + 6));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
