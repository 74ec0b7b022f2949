/*
 * The states a download can be in, from running through stopped, finished, failed or deleted.
 */
package com.mivinex.pingke.model.type;

public enum DownLoadStatus {
	DOWNLOADING, STOP, FINISH, ERROR, DELETE
}
