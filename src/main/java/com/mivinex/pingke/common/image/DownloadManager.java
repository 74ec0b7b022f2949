/*
 * Fetches image urls over HTTP on a cached thread pool and writes each response into the
 * ImageStore, notifying Observable observers as results are announced. enqueue dedupes by url
 * through pendingRequests, whose DownloadRequest keys compare by url alone; the task built by
 * createTask runs download, which unwraps gzip bodies and hands the stream and expected length to
 * saveStream.
 */
package com.mivinex.pingke.common.image;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class DownloadManager extends Observable {
	public static final String TAG = DownloadManager.class.getName();
	/** for thread pool */
	private ExecutorService executor;

	/** downloading requests */
	ConcurrentHashMap<DownloadRequest, Callable<DownloadRequest>> pendingRequests = new ConcurrentHashMap<DownloadRequest, Callable<DownloadRequest>>();

	private ImageStore store;

	public DownloadManager(ImageStore store) {
		this.store = store;
		// A cached pool starts a new thread whenever none is idle, so concurrent downloads are not
		// capped.
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * Wraps the body in GZIPInputStream only when the Content-Encoding header value contains gzip;
	 * otherwise the raw stream, possibly null, is returned.
	 */
	public static InputStream getContentStream(HttpEntity entity) throws IOException {
		InputStream is = entity.getContent();
		if (is != null) {
			Header header = entity.getContentEncoding();
			if (header != null) {
				String codecs = header.getValue();
				if (codecs != null && codecs.contains("gzip")) {
					is = new GZIPInputStream(is);
				}
			}
		}
		return is;
	}

	private Callable<DownloadRequest> createTask(final DownloadRequest req) {
		return new DownloadRequestTask(this, req);
	}

	final String download(DownloadRequest req) throws IOException, ClientProtocolException, IllegalAccessException {
		HttpResponse response = HttpManager.getInstance().executeGet(req.url.toString());
		HttpEntity entity = response.getEntity();
		long size = entity.getContentLength();
		InputStream is = getContentStream(entity);
		// The given length of a gzip body is its packed size, so the unpacked length is unknown.
		if (is instanceof GZIPInputStream) {
			size = -1;
		}
		try {
			return this.store.saveStream(req.url, is, size);
		} finally {
			// Closing releases the single pooled connection even when saving stopped early.
			if (is != null) {
				is.close();
			}
		}
	}

	public Future<DownloadRequest> enqueue(String url) {
		DownloadRequest req = new DownloadRequest(url);
		synchronized (pendingRequests) {
			Callable<DownloadRequest> task = createTask(req);
			// While an equal request is present, nothing is submitted and the method returns null,
			// so callers must accept a null Future.
			if (pendingRequests.putIfAbsent(req, task) == null) {
				Logger.info(TAG, "issuing new request for: " + url);
				return executor.submit(task);
			}
		}

		return null;
	}

	static class DownloadRequest {
		String url;

		public DownloadRequest(String url) {
			this.url = url;
		}

		@Override
		public int hashCode() {
			// url must be non-null, as both hashCode and equals dereference it.
			return (int) (this.url.hashCode());
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof DownloadRequest && url.equals(((DownloadRequest) o).url);
		}
	}

	@Override
	public void notifyObservers(Object o) {
		// Observable delivers nothing unless marked changed, so each call is marked first and
		// every call reaches the observers.
		setChanged();
		super.notifyObservers(o);
	}
}
