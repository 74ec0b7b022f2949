/*
 * Memory LRU of decoded bitmaps for FileImageCache whose size is counted in bytes and which
 * recycles each bitmap it drops.
 */
package com.mivinex.pingke.common.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.mivinex.pingke.common.log.Logger;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final FileImageCache owner;
	private final int memClass; 

    BitmapLruCache(FileImageCache owner, int maxSize,int memClass) {
      super(maxSize);
      this.owner = owner;
      this.memClass = memClass;
}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return measureBitmap(key, value);
	}

    protected int measureBitmap(String key, Bitmap value) {
      Logger.debug(FileImageCache.TAG, "maxSize()==>"+maxSize());
      Logger.debug(FileImageCache.TAG, "size()==>"+size());
      Logger.debug(FileImageCache.TAG, "memClass==>"+memClass);
      
      // Bytes held by the pixels: e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40000,
      // so maxSize is a byte budget.
      return value.getRowBytes() * value.getHeight();
    }

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		onEntryRemoved(evicted,key,oldValue,newValue);
	}
    
    /*
     * 主动回收cache的过程
     */
	protected void onEntryRemoved(boolean evicted, String key,
			Bitmap oldValue, Bitmap newValue) {
		// Runs on eviction, replacement and removal alike, so any bitmap leaving the cache is
		// recycled and must not be drawn afterwards.
		if (oldValue != null && !oldValue.isRecycled()) {
			oldValue.recycle();
			oldValue = null;
		}
		super.entryRemoved(evicted, key, oldValue, newValue);
	}
}
