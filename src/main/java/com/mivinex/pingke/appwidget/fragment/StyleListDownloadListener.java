/*
 * Turns download task callbacks from EventReporter into progress messages on the fragment. Start
 * sends 10, progress sends 9 with the progress value, completion sends 11 and then an empty
 * message 1, and an error sends 12. Resume only logs. The tag argument is passed on unchanged as
 * the identifier of the download in every message.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.util.Log;

import com.mivinex.pingke.service.EventReporter;

class StyleListDownloadListener implements EventReporter {
	final StyleListFragment fragment;

	StyleListDownloadListener(StyleListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void sendCount(String url, int tag) {
		Log.d("berry",
				"StyleListFragment$IDownloadTaskListener->onStart, url : "
						+ url + ", rId : " + tag);
		// The progress argument is 0 here because only sendPeriodic carries a real value.
		fragment.sendProgressMessage(10, tag, 0);
	}

	@Override
	public void sendCoords(String url, int tag, int progress) {
		// Nothing is sent to the fragment, so a resumed download shows no change until the next
		// progress callback.
		Log.d("berry",
				"StyleListFragment$IDownloadTaskListener->onResume, url : "
						+ url + ", rId : " + tag + ", progress : " + progress);
	}

	@Override
	public void sendNamed(String url, int tag, String filePath) {
		Log.d("berry",
				"StyleListFragment$IDownloadTaskListener->onCompleted, url : "
						+ url + ", rId : " + tag);

		// Message 11 marks this tag as finished; the following empty message 1 asks the handler to
		// refresh the whole list.
		fragment.sendProgressMessage(11, tag, 0);
		fragment.handler.sendEmptyMessage(1);
	}

	@Override
	public void sendPeriodic(String url, int tag, int progress) {
		Log.d("berry",
				"StyleListFragment$IDownloadTaskListener->onProgressChanged, url : "
						+ url + ", rId : " + tag + ", progress : " + progress);
		fragment.sendProgressMessage(9, tag, progress);
	}

	@Override
	public void sendPeriodicNamed(String url, int tag, String error) {
		Log.e("berry", "StyleListFragment$IDownloadTaskListener->onError, url : " + url + ", rId : "
				+ tag + ", error : " + error);
		// Errors are reported with progress 0, the same as start and completion.
		fragment.sendProgressMessage(12, tag, 0);
	}
}
