/*
 * Pairs a list of Advertise entries with a single updateTime value.
 */
package com.mivinex.pingke.model.vo;

import java.util.List;

public class AdvertiseList {

	public long updateTime;
	public List<Advertise> advertises;
	
}
