/*
 * Builds dark shadow drawables that fade from mostly opaque black at one edge to nearly
 * transparent light grey at the other, one for a top edge and one for a bottom edge.
 */
package com.mivinex.plugin.call.common.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

public class GradientBackgrounds {

	/**
	 * Colors are spread evenly from top to bottom, so the darkest stop (alpha 0xaa) lies on the
	 * top edge; each call returns a new drawable.
	 */
	public static Drawable getTopShadow() {
		return new GradientDrawable(
				Orientation.TOP_BOTTOM, new int[] {
						Color.parseColor("#aa000000"),
						Color.parseColor("#99000000"),
						Color.parseColor("#77000000"),
						Color.parseColor("#55000000"),
						Color.parseColor("#33000000"),
						Color.parseColor("#11F0F0F0") });
	}

	/**
	 * Runs bottom to top and has one more, darker stop (alpha 0xbb) than the top shadow.
	 */
	public static Drawable getBottomShadow() {
		return new GradientDrawable(
				Orientation.BOTTOM_TOP, new int[] {
						Color.parseColor("#bb000000"),
						Color.parseColor("#aa000000"),
						Color.parseColor("#99000000"),
						Color.parseColor("#77000000"),
						Color.parseColor("#55000000"),
						Color.parseColor("#33000000"),
						Color.parseColor("#11F0F0F0") });
	}
}
