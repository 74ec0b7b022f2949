/*
 * Hashes a string's bytes, taken in the platform default charset, with MD5 and returns 32
 * lowercase hex digits, or an empty string if MD5 is unavailable; a null input throws.
 */
package com.mivinex.pingke.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String str) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                int b = messageDigest[i] & 0xFF;
                // Pads bytes below 0x10 so each gives two digits, e.g. 0x0a becomes "0a".
                if (b < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }
}
