package com.mivinex.pingke.statistics;

/**
 * The name the package's tasks and UpdateManager use for StatisticsAgent; everything is inherited.
 */
final class StatAgent extends StatisticsAgent {
	private StatAgent() {
	}
}
