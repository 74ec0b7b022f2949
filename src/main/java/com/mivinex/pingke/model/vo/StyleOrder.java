/*
 * Plain holder pairing a server id and a type with an order index.
 */
package com.mivinex.pingke.model.vo;

public class StyleOrder {

	public String serverId;
	public int type;
	public int orderIndex;
}
