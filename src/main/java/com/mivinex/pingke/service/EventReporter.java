package com.mivinex.pingke.service;

/**
 * 下载任务回调 (registered through DownloadTaskApi.setCallback)
 */
public interface EventReporter {
	/** 开始下载 */
	void sendCount(String url, int rId);

	/** 恢复下载, with the percentage already on disk */
	void sendCoords(String url, int rId, int percent);

	/** 下载完成 */
	void sendNamed(String url, int rId, String localPath);

	/** 下载进度 */
	void sendPeriodic(String url, int rId, int percent);

	/** 下载失败 */
	void sendPeriodicNamed(String url, int rId, String error);
}
