/*
 * Download record extending BaseDownloadTask with a local path, total and downloaded sizes, two
 * timestamps and an int status.
 */
package com.mivinex.pingke.model.vo;

public class DownloadTask extends BaseDownloadTask {

	private static final long serialVersionUID = 1L;
	public String localPath;
	public long size;
	public long downloadSize;
	public long createTime;
	public long editTime;
	public int status;
}
