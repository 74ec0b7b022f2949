package com.mivinex.pingke.service;

import com.mivinex.pingke.model.vo.DownloadTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载检测：若已下载大小未超过阈值，则发送下载失败消息
 */
class TimeoutTask extends TimerTask {
	final DownloadTaskService service;
	private final int threshold;
	private final DownloadTask task;
	private final Timer timer;

	TimeoutTask(DownloadTaskService service, int threshold, DownloadTask task, Timer timer) {
		this.service = service;
		this.threshold = threshold;
		this.task = task;
		this.timer = timer;
	}

	@Override
	public void run() {
		// No bytes received since the check was scheduled: the download is stalled.
		if (task.downloadSize <= threshold) {
			// 下载失败
			service.sendTaskMessage(2, task);
		}
		// Purge only removes cancelled tasks from the queue; the timer itself is not cancelled.
		timer.purge();
	}
}
