/*
 * Declares the calls a bound client uses to query a download's state and register progress
 * callbacks.
 */
package com.mivinex.pingke.service;

import com.mivinex.pingke.model.type.DownLoadStatus;

/**
 * 下载服务对外接口
 */
public interface DownloadTaskApi {
	/**
	 * 获取下载状态
	 */
	public DownLoadStatus getStatus(String id);

	public void setCallback(String id, EventReporter callback) throws Exception;
}
