/*
 * Executor task for one DownloadManager request. call runs the download through run. Whatever
 * happens, the request then leaves the manager's pendingRequests and the url's observers are
 * notified.
 */
package com.mivinex.pingke.common.image;

import com.mivinex.pingke.common.image.DownloadManager.DownloadRequest;

import java.io.IOException;
import java.util.concurrent.Callable;

class DownloadRequestTask implements Callable<DownloadManager.DownloadRequest> {
    private final DownloadRequest request;
	final DownloadManager manager;

    DownloadRequestTask(DownloadManager manager, DownloadRequest request) {
      this.manager = manager;
      this.request = request;
    }

    /**
     * All exceptions are swallowed. The finally block removes the request before notifying, so
     * observers are told even on failure, and a new enqueue for the url can start a fresh
     * download.
     */
    public DownloadRequest run() {
      try {
    	manager.download(request);
      } catch (IOException e) {
        e.printStackTrace();
      }catch (Exception e) {
        e.printStackTrace();
      }  finally {
        manager.pendingRequests.remove(request);
        manager.notifyObservers(request.url);
      }
      // The same request is returned whether or not the download worked, so the result alone does
      // not show success.
      return this.request;
    }

	@Override
	public DownloadRequest call() throws Exception {
		// Exceptions from the download are caught in run, so the Future completes normally for
		// them.
		return run();
	}
}
