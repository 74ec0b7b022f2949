/*
 * Runnable that starts statistics reporting with the agent's stored application context.
 */
package com.mivinex.pingke.statistics;

class ReportTask implements Runnable {
	@Override
	public void run() {
		StatisticsAgent.startReporting(StatisticsAgent.appContext);
	}
}
