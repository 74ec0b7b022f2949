/*
 * Receives a horizontal scroll offset while scrolling and again once scrolling stops.
 */
package com.mivinex.pingke.appwidget.view;

public interface HorizontalScrollListener {

	void onScrolled(final int scrollX);

	void onScrollStopped(final int scrollX);

}
