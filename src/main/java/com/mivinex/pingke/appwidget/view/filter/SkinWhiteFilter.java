/*
 * Brightening filter that maps every channel through a 256-entry log curve, rebuilt on each call.
 * Alpha is kept.
 */
package com.mivinex.pingke.appwidget.view.filter;

/**
 * Whitening: lifts every channel along a log curve, so dark and middle tones brighten most.
 */
public class SkinWhiteFilter extends ImageFilter {

	private static final double BETA = 4.0;

	@Override
	void filter(int[] pixels, int width, int height) {
		int[] curve = new int[256];
		for (int i = 0; i < 256; i++) {
			// curve[i] = 255 * ln(1 + 3i / 255) / ln 4, so 0 stays 0, 255 stays 255 and 128
			// becomes 169.
			curve[i] = clamp((int) Math.round(255.0 * Math.log(i / 255.0 * (BETA - 1) + 1) / Math.log(BETA)));
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = (p & 0xff000000) | (curve[(p >> 16) & 0xff] << 16)
					| (curve[(p >> 8) & 0xff] << 8) | curve[p & 0xff];
		}
	}
}
