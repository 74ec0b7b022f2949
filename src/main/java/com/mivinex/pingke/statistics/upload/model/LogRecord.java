package com.mivinex.pingke.statistics.upload.model;

/**
 * Plain data holder with public fields, no checks and no defaults.
 */
public class LogRecord {

	// 类型
	public int type;
	
	// key
	public String key;
	
	// value
	public String value;
	
	// 描述
	public String description;
	
	// 标题
	public String title;
	
	// 标签
	public String tag;
}
