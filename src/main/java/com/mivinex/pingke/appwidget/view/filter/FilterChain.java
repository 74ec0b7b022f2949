/*
 * Filter pipeline for one bitmap. The constructor makes a mutable ARGB_8888 copy and add queues
 * filters. process reads the copy's pixels into one int array, lets each filter change it in turn,
 * then writes it back once.
 */
package com.mivinex.pingke.appwidget.view.filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters for one picture. The output starts as a mutable copy of the source; process() runs
 * the added filters in order on it. Without filters the result is the unchanged copy.
 */
public class FilterChain {

	/**
	 * The source is never changed; all filtering happens on outputBitmap.
	 */
	public Bitmap sourceBitmap;
	public Bitmap outputBitmap;
	private final List<ImageFilter> filters = new ArrayList<ImageFilter>();

	public FilterChain(Bitmap source) {
		this.sourceBitmap = source;
		this.outputBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
	}

	FilterChain add(ImageFilter filter) {
		filters.add(filter);
		return this;
	}

	public void process() {
		int width = outputBitmap.getWidth();
		int height = outputBitmap.getHeight();
		int[] pixels = new int[width * height];
		outputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (ImageFilter filter : filters) {
			filter.filter(pixels, width, height);
		}
		outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// After clearing, a second process() runs nothing, and newly added filters work on the
		// already filtered result.
		filters.clear();
	}

	public Bitmap getResult() {
		return outputBitmap;
	}
}
