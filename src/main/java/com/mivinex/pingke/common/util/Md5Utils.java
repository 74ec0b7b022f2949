/*
 * Computes a file's MD5 as hex text: the file is streamed in 8 KB chunks into a MessageDigest,
 * then each of the 16 digest bytes becomes two hex digits. computeMd5 simply forwards to
 * getFileMd5.
 */
package com.mivinex.pingke.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Returns the lowercase 32-character hex MD5 of the file's bytes.
     */
    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown as IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        byte messageDigest[] = digest.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // Masking turns a negative byte such as -1 into 255, giving "ff" instead of a
            // sign-extended value; padding keeps 10 as "0a", so the result is always 32
            // characters.
            int b = messageDigest[i] & 0xFF;
            if (b < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(b));
        }
        return hexString.toString();
    }

    public static String computeMd5(File file) throws IOException {
        return getFileMd5(file);
    }
}
