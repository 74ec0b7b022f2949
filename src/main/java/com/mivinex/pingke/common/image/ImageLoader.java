/*
 * Singleton front end that shows an image in a View from either a local file path or a url.
 * displayImage first treats the string as a file and decodes it synchronously on the calling
 * thread; if no such file exists it passes the string to AsyncImageLoader with a
 * ViewImageListener, which later calls displayBitmap. preload asks for the same fetch with no
 * listener.
 */
package com.mivinex.pingke.common.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.BitmapUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片加载器 封装异步图片加载器AsyncImageLoader
 */
public class ImageLoader {

	private final String TAG = ImageLoader.class.getName();
	private static ImageLoader instance = null;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
	}

	/**
	 * Returns true only when a non-null bitmap was set, as the image of an ImageView or the
	 * background of a ViewGroup; other views are left as they are.
	 */
	final boolean displayBitmap(Bitmap result, View view) {

		if (result != null) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(result);
				return true;
			} else if (view instanceof ViewGroup) {
				((ViewGroup) view).setBackgroundDrawable(BitmapUtils
						.toDrawable(result));
				return true;
			}
		} else {
			Logger.debug(TAG, "this bitmap is null");
		}
		return false;
	}

	/**
	 * 
	 * @param imagePath
	 *            : url 或者是文件名 比如 xxx.jpg
	 * 
	 * 
	 */

	public void preload (String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			Logger.debug(TAG, "imagePath is null");
			return ;
		}
	    // Size 0 and a null listener make AsyncImageLoader only fetch into the store when the
	    // image is not already there.
	    AsyncImageLoader.getInstance().loadImage(imagePath, null, 0);
		
	}
	
	public void displayImage(String imagePath, View view, int size) {

		Logger.verbose(TAG, "imagePath:" + imagePath);
		
		if (TextUtils.isEmpty(imagePath)) {
			Logger.debug(TAG, "imagePath is null");
			return;
		}

		if (view == null) {
			Logger.debug(TAG, "view is null");
			return;
		}

		File imageFile = null;

		imageFile = new File(imagePath);

		if (imageFile.exists()) {
			Logger.verbose(TAG, "-------->file is exists filePath:" + imageFile.getPath());
			try {
				if (view instanceof ImageView) {

					ImageView imageView = (ImageView) view;

					Bitmap bitmap = BitmapUtils.loadScaledBitmap(
							imagePath, size, 0, 0);

					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						// A file that cannot be decoded is deleted, so the same path is next
						// passed to AsyncImageLoader instead of being tried as a file.
						imageFile.delete();
						Logger.debug(TAG, "this bitmap is null");
					}

				} else if (view instanceof ViewGroup) {
					((ViewGroup) view).setBackgroundDrawable(BitmapUtils
							.toDrawable(BitmapUtils.loadScaledBitmap(
									imagePath, size, 0, 0)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.verbose(TAG, "-------->file is not exists");
			AsyncImageLoader.getInstance().loadImage(imagePath,
					new ViewImageListener(this, view), size);
		}
	}
	
	/**
	 * 暂停标志
	 */
	private AtomicBoolean paused = new AtomicBoolean(false);

	public void setPaused(boolean paused) {
		Logger.verbose("tester", "ImageLoader->setPauseWork : "+paused);
		this.paused.set(paused);
	}
}
