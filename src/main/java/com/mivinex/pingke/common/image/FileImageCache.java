/*
 * Two-tier ImageStore: files on external storage, named by the MD5 of the url under
 * appDataDir/parent/name, plus an in-memory BitmapLruCache keyed by the url itself. loadBitmap
 * decodes a stored file only when it exists, reuses a live cached bitmap, and otherwise decodes
 * and caches it; saveStream writes a download to that file path and keeps it only if it is
 * complete.
 */
package com.mivinex.pingke.common.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileImageCache implements ImageStore {
  static final String TAG = FileImageCache.class.getName();

  private LruCache<String, Bitmap> memoryCache;
  private File mStorageDirectory; 
  
  FileImageCache(String parent, String name) {
    
	 File parentsDirectory = new File(AppPaths.appDataDir,parent);
     File storageDirectoryToSdcard = new File(parentsDirectory,name);
     Logger.info(TAG, "storageDirectoryToSdcard is:"+storageDirectoryToSdcard.getPath());
     ensureNoMediaFile(storageDirectoryToSdcard);
     this.mStorageDirectory = storageDirectoryToSdcard;
     Logger.info(TAG, "mStorageDirectory is:"+mStorageDirectory.getPath());
     
      
     ActivityManager am = ((ActivityManager) PingKeApp.getAppContext()
     .getSystemService(Context.ACTIVITY_SERVICE));
     final int memClass = am.getMemoryClass();
     // memClass is in megabytes; a tenth of it becomes the byte budget with a 5 MB floor, e.g. 32
     // gives 3355443, raised to 5242880, while 128 gives 13421772.
     int MAX_CACHE_SIZE = (1024 * 1024 * memClass) / 10;
     
		memoryCache = new BitmapLruCache(this,
				MAX_CACHE_SIZE >= 1024 * 1024 * 5 ? MAX_CACHE_SIZE
						: 1024 * 1024 * 5, memClass);

  }

  private static final void ensureNoMediaFile(File storageDirectory) {
    Logger.debug(TAG, "storageDirectory ==>"+storageDirectory.getPath());
    if (!storageDirectory.isDirectory()) {
      storageDirectory.mkdirs();
    }
    File nomedia = new File(storageDirectory, ".nomedia");
    if (!nomedia.isFile()) {
      try {
        nomedia.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        Logger.debug(TAG, "Unable to create nomedia file.");
      }
    }
  }
  
  @Override
  public Bitmap loadBitmap(String url, int size) {
    Bitmap ret = null;
    if (exists(url)) {
       String filePath = filePath(url);
       Logger.debug(TAG, "filePath==>"+filePath);
       if (TextUtils.isEmpty(filePath)){
    	   return null;
       }
       File imageFile = new File(filePath);
       if (imageFile.isFile()) {
    	   // The memory key ignores size, so a bitmap cached at one size is returned for later
    	   // requests of any size.
    	   ret = memoryCache.get(url);
    	   if (ret == null ||ret.isRecycled()) {
    		   // 已回收的位图不再返回
    		   ret = null;
    		   try {
				ret = BitmapUtils.loadScaledBitmap(filePath, size,
						0, 0);
			
	    		if (ret != null) {
	    			Logger.debug(TAG,ret+" is create");
	    			memoryCache.put(url, ret);
	    		}
    		   }catch (OutOfMemoryError e) {
    		      e.printStackTrace();
    		      // 内存不够时，清除整个缓存
    		      if (memoryCache != null) {
    			      memoryCache.evictAll();
    		      }
    		      System.gc();
			}
    	}
      }
     }
    return ret;
  }
  
  @Override
  public String saveStream(String key, InputStream content, long size) {
    // Locking on this serializes every write through this store, so two downloads never write
    // files at once.
    synchronized (this) {
      InputStream is = new BufferedInputStream(content);
      String ret = null;
      File file = null;
      try {
        file = fileFor(key);
        File dir = file.getParentFile();
        if (!dir.isDirectory()) {
          dir.mkdirs();
        }

        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        byte[] buf = new byte[2048];
        int i;
        // Copies in 2048-byte chunks until read returns -1 or 0.
        while ((i = is.read(buf)) > 0) {
          os.write(buf, 0, i);
        }
        os.close();
        // 文件长度与预期不符时视为下载不完整 (size -1: no length given, the whole stream was read)
        if (size >= 0 && file.length() != size) {
          file.delete();
        } else {
          ret = file.getAbsolutePath();
        }
      } catch (IOException e) {
        e.printStackTrace();
        if (file != null) {
          file.delete();
        }
      }
      
      return ret;
    }
  }


  public boolean exists(String url) {
    File file = fileFor(url);
    return file.exists();
  }

  /**
   * fileFor and filePath build the same path, so exists, loadBitmap and saveStream all agree on
   * one file per url.
   */
  public File fileFor(String url) {
    return new File(this.mStorageDirectory.toString() + File.separator
        + Md5Util.md5(url));
  }
  
  public String filePath(String url) {
    return this.mStorageDirectory.toString() + File.separator
            + Md5Util.md5(url);
  }
}
