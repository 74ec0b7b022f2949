/*
 * Sepia filter: each new channel is a weighted sum of the old red, green and blue, clamped, with
 * alpha kept.
 */
package com.mivinex.pingke.appwidget.view.filter;

/**
 * Old photo: the sepia tone matrix on each pixel.
 */
public class SepiaFilter extends ImageFilter {

	@Override
	void filter(int[] pixels, int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff;
			int g = (p >> 8) & 0xff;
			int b = p & 0xff;
			// White gives about 344 for red, which is clamped to 255.
			int nr = clamp((int) (0.393 * r + 0.769 * g + 0.189 * b));
			int ng = clamp((int) (0.349 * r + 0.686 * g + 0.168 * b));
			int nb = clamp((int) (0.272 * r + 0.534 * g + 0.131 * b));
			pixels[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
		}
	}
}
