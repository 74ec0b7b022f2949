/*
 * Bitmap helpers that convert dp to pixels and scale images to the screen density. loadBitmap
 * chains stream decoding into scaleBitmap.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class BitmapUtil {
	
	/**
	 * 将dp转换为px
	 */
	public static int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 160 dpi means one pixel per dp. For example, 10 dp at 480 dpi gives 30 px, with any
        // fraction truncated.
        return (int) (dp * (displayMetrics.densityDpi / 160f));
    }
	
	/**
	 * 根据屏幕密度（以240dpi为基准）缩放图片
	 * @param context
	 * @param src
	 */
	public static Bitmap scaleBitmap(Context context, Bitmap src) {
		if (src == null) {
			return null;
		}
		int originalWidth = src.getWidth();
		int originalHeight = src.getHeight();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// 240 dpi keeps the size unchanged. For example, a 100x50 image becomes 200x100 at 480 dpi
		// and about 67x33 at 160 dpi.
		final float scale = displayMetrics.densityDpi / 240f;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(src, 0, 0, originalWidth, originalHeight, matrix, true);
	}

	/**
	 * 通过DrawableManager加载图片并按屏幕密度缩放
	 * @param fileName
	 */
	public static Bitmap loadBitmap(Context context, String fileName) {
		// A failed decode yields null, which scaleBitmap passes straight back as null.
		Bitmap bitmap = BitmapFactory.decodeStream(DrawableManager.getInstance(context).getInputStream(fileName));
		return BitmapUtil.scaleBitmap(context, bitmap);
	}
}
