/*
 * Kinds of record passed to StatisticsAgent.sendLog; CrashHandler uses ERROR_INFO.
 */
package com.mivinex.pingke.statistics.common;

public enum LogTypeE {
	ERROR_INFO,//错误
	OPR_DETAIL_INFO,//操作明细
	EVENT_INFO,//事件
	INIT_INFO,//启动
	FLOW_ADD_INFO//流量
}
