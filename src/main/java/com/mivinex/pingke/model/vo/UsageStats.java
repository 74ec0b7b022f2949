/*
 * Usage counters: how many times something was used, and its first, last and total usage times.
 */
package com.mivinex.pingke.model.vo;

public class UsageStats {
	public int count; //使用的次数
	public long lastTime; //上次使用时间
	public long totalTime; //总计使用时间
	public long firstTime; //首次使用时间
	
}
