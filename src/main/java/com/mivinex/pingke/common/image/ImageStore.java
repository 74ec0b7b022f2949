/*
 * Storage contract shared by loader and downloader: read cached bitmaps by url, write fetched
 * streams.
 */
package com.mivinex.pingke.common.image;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface ImageStore {
  public Bitmap loadBitmap(String url, int size);
  public String saveStream(String url, InputStream content, long size);
}
