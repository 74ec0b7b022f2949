/*
 * Holds the listener type that callers pass to StatisticsAgent.initWithUpdateCallback.
 */
package com.mivinex.pingke.statistics;

public class StatisticsHelper {

	/**
	 * 升级检查结束的回调 (handed to UpdateManager as a StatisticsAgent.UpdateCallback)
	 */
	public interface OnFinishListener extends StatisticsAgent.UpdateCallback {
	}
}
