/*
 * Pairs a list of Notification records with a single updateTime value.
 */
package com.mivinex.pingke.model.vo;

import java.util.List;

public class NotificationList {

	public long updateTime;
	public List<Notification> notifications;
	
}
