/*
 * Greyscale filter: each pixel's red, green and blue become one grey from the 0.299, 0.587 and
 * 0.114 weights, and alpha is kept.
 */
package com.mivinex.pingke.appwidget.view.filter;

/**
 * Black and white: each pixel becomes its luminance grey.
 */
public class BlackWhiteFilter extends ImageFilter {

	@Override
	void filter(int[] pixels, int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int grey = clamp((int) (0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff)));
			pixels[i] = (p & 0xff000000) | (grey << 16) | (grey << 8) | grey;
		}
	}
}
