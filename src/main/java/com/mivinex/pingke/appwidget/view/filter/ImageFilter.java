/*
 * Base of the pixel filters. Subclasses change packed ARGB ints in place and run only when their
 * chain's process() is called.
 */
package com.mivinex.pingke.appwidget.view.filter;

/**
 * A pixel filter. apply adds it to a chain; the chain runs it on its pixels in process().
 */
public abstract class ImageFilter {

	public FilterChain apply(FilterChain chain) {
		return chain.add(this);
	}

	/**
	 * Changes the ARGB pixels in place, row by row, width pixels a row.
	 */
	abstract void filter(int[] pixels, int width, int height);

	/**
	 * Keeps a channel in 0..255, so a computed 270 becomes 255.
	 */
	static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
