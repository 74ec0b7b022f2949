/*
 * Static lookups with no state: Build fields are turned into "" when null, and screen sizes come
 * from the Resources display metrics.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivinex.plugin.call.device.handler.BrandModelHandler;
import com.mivinex.plugin.call.device.handler.CallActionFactory;

/**
 * Device facts the plug-in needs: model, maker, screen size and the device's answer handler.
 */
public class CallInfoProvider {

	public static String getModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}

	/** The answer handler that fits this device's brand or model. */
	public static BrandModelHandler getAction() {
		// No Context is passed; the factory tries each handler class in turn.
		return CallActionFactory.create(null);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// min and max make width the short side in either orientation: a 1920x1080 landscape
		// screen gives width 1080, height 1920 and scale "1080*1920".
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	/** The screen size, "width*height" in portrait, so the server picks images that fit. */
	public static String getScale(Context context) {
		return getScreenWidth(context) + "*" + getScreenHeight(context);
	}
}
