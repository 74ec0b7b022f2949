/*
 * Fetches an image URL and decodes the whole response in memory, writes a bitmap to disk as PNG,
 * and reads any stream fully into a byte array. The two public I/O methods report failure by
 * returning null after printing the exception.
 */
package com.mivinex.pingke.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageIo {

    public static Bitmap downloadBitmap(String url) {
        try {
            URL imgUrl = new URL(url);
            URLConnection conn = imgUrl.openConnection();
            InputStream in = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            // The full body is buffered into a byte array before decoding; a response that is not
            // an image makes decodeByteArray return null.
            byte[] bs = readStream(in);
            Bitmap bm = null;
            if (bs != null) {
                bm = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                bis.close();
            }
            return bm;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String saveBitmap(Bitmap bitmap, String filePath, String filename) {
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // filePath is joined to filename with no separator, so it must end with one, as in
            // "/sdcard/pics/" plus "a.png".
            String savePath = filePath + filename;
            FileOutputStream out = new FileOutputStream(savePath);
            // PNG is lossless, so the quality value 70 is ignored; the path is returned only when
            // compression succeeds.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)) {
                out.flush();
                out.close();
                return savePath;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readStream(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // An empty stream yields a zero-length array, never null.
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, len);
            baos.flush();
        }
        byte[] data = baos.toByteArray();
        return data;
    }
}
