/*
 * Holds the outcome of an upload, namely whether it succeeded and a message, which callers set and
 * read through plain accessors.
 */
package com.mivinex.pingke.statistics.packet;

/**
 * Android Sdk 发送结果
 */
public class SendResult {

	public boolean success;

	public String message;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
