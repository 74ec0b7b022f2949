/*
 * Singleton that turns a request for an image url into a bitmap, answering from the ImageStore
 * when it can and otherwise queuing a download. Listeners waiting on the same url are merged in
 * pendingListeners under lock, so one download serves them all. When DownloadManager reports a
 * finished url, DownloadObserver wraps it in a Message for ResultHandler, whose thread calls
 * deliverResult; that removes the url's listeners and hands each the bitmap now read from the
 * store, which is null if nothing was saved.
 */
package com.mivinex.pingke.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivinex.pingke.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AsyncImageLoader {

	private static final String TAG = AsyncImageLoader.class.getName();
	private ImageStore imageCache;
	private DownloadManager downloader;
	static AsyncImageLoader instance = null;
	/**
	 * Shared by all requests: set by the latest loadImage call that has a listener and used by
	 * getBitmap, so delivered bitmaps are decoded at that most recent size.
	 */
	private static int requestedSize = -1;

	Object lock = new Object();
	/** 监听融合（某张图片请求一次，但监听方可能有多个） */
	Map<String, List<OnImageLoadedListener>> pendingListeners = new HashMap<String, List<OnImageLoadedListener>>();
	private DownloadObserver observer = new DownloadObserver();
	/**
	 * Handler() binds to the Looper of the thread that first calls getInstance, and listeners are
	 * called back on that thread.
	 */
	Handler handler = new ResultHandler(this);

	private AsyncImageLoader(String cacheDirectory) {
		this(new FileImageCache("list", cacheDirectory));
	}

	private AsyncImageLoader(ImageStore imageCache) {
		this.imageCache = imageCache;
		downloader = new DownloadManager(this.imageCache);
		downloader.addObserver(this.observer);
	}

	public static AsyncImageLoader getInstance() {
		if (instance == null) {
			try {
				// If construction throws, the error is only printed and null is returned; the next
				// call tries again.
				instance = new AsyncImageLoader("cache");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return instance;
	}
	
	void deliverResult(Message msg) {
		synchronized (lock) {
			String imageUrl = (String) msg.obj;
			List<OnImageLoadedListener> listeners = pendingListeners.remove(imageUrl);
			if (listeners != null) {
				Iterator<OnImageLoadedListener> iter = listeners.iterator();
				while (iter.hasNext()) {
					OnImageLoadedListener listener = iter.next();
					if (listener != null) {
						listener.onImageLoaded(imageUrl, getBitmap(imageUrl));
					}
				}
			}
		}
	}

	public Bitmap getBitmap(String path) {
		Bitmap bitmap = this.imageCache.loadBitmap(path, requestedSize);
		return bitmap;
	}

	/**
	 * 下载图片
	 * 
	 * @param path
	 *            图片路径
	 * @param observer
	 *            接口回调
	 */
	public void loadImage(String path, OnImageLoadedListener observer, int size) {

		if (observer == null) {
			Logger.info(TAG, "observer == null");
			// A preload has no listener: the image is only fetched into the store.
			if (!TextUtils.isEmpty(path) && this.imageCache.loadBitmap(path, size) == null) {
				this.downloader.enqueue(path);
			}
			return;
		}

		if ((TextUtils.isEmpty(path))) {
			Logger.info(TAG, "path == null");
			observer.onImageLoaded(path, null);
			return;
		}

		requestedSize = size;

		Bitmap imageBitmap = this.imageCache.loadBitmap(path, requestedSize);

		if (imageBitmap != null) {
			Logger.info(TAG, "imageFilePath != null");
			observer.onImageLoaded(path, imageBitmap);
			return;
		}

		// Registering the listener and enqueuing under one lock keeps deliverResult from removing
		// the list between the two steps; a repeated url is dropped by the downloader's own
		// dedupe.
		synchronized (this.lock) {
			List<OnImageLoadedListener> listeners = this.pendingListeners
					.get(path);
			if (listeners == null) {
				listeners = new ArrayList<OnImageLoadedListener>();
				this.pendingListeners.put(path, listeners);
			}
			listeners.add(observer);
			this.downloader.enqueue(path);
		}
	}

	/**
	 * 图片下载回调接口
	 * 
	 * 
	 */
	public interface OnImageLoadedListener {
		public void onImageLoaded(String path, Bitmap bitmap);
	}

	private class DownloadObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			Message msg = Message.obtain();
			msg.what = data == null ? 0 : data.hashCode();
			msg.obj = data;
			handler.sendMessage(msg);
		}

	}
}
