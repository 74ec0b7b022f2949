/*
 * Colour overlay that builds one fully saturated rainbow colour per column. It soft-light blends
 * that colour into each pixel's red, green and blue and keeps alpha.
 */
package com.mivinex.pingke.appwidget.view.filter;

import android.graphics.Color;

/**
 * Adds colour: a rainbow running across the picture's width (hue 0 to 300 degrees) is blended
 * over the pixels by a soft-light mix at ALPHA.
 */
public class RainBowFilter extends ImageFilter {

	private static final float ALPHA = 0.35f;

	@Override
	void filter(int[] pixels, int width, int height) {
		int[] rainbow = new int[width];
		float[] hsv = new float[] { 0f, 1f, 1f };
		for (int x = 0; x < width; x++) {
			// Hue runs from 0 at the left column to 300 at the right, so a 301 px wide image steps
			// one degree per column.
			hsv[0] = width > 1 ? 300f * x / (width - 1) : 0f;
			rainbow[x] = Color.HSVToColor(hsv);
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int p = pixels[i];
				int c = rainbow[x];
				int r = blend((p >> 16) & 0xff, (c >> 16) & 0xff);
				int g = blend((p >> 8) & 0xff, (c >> 8) & 0xff);
				int b = blend(p & 0xff, c & 0xff);
				pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
			}
		}
	}

	private static int blend(int base, int layer) {
		float a = base / 255f;
		float l = layer / 255f;
		// Soft light on 0..1 values: a layer below 0.5 darkens the base, one above 0.5 brightens
		// it.
		float soft = l < 0.5f ? 2 * a * l + a * a * (1 - 2 * l)
				: (float) (2 * a * (1 - l) + Math.sqrt(a) * (2 * l - 1));
		// Only ALPHA of the change is kept: a base of 0.5 with soft 0.7 gives 0.57, which is 145.
		return clamp(Math.round(255f * (a + (soft - a) * ALPHA)));
	}
}
