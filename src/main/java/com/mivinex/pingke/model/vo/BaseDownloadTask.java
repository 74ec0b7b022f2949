/*
 * Serializable record of one download: an id, its url, an rId and an md5 value.
 */
package com.mivinex.pingke.model.vo;

import java.io.Serializable;

public class BaseDownloadTask implements Serializable{

	private static final long serialVersionUID = -9183263544337348284L;
	public String id;
	public String url;
	public int rId;
	public String md5;
}
