/*
 * Singleton holding the first Context it is given; each call opens a new asset stream.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the plug-in's pictures from the app's assets.
 */
public class DrawableManager {
	private static DrawableManager instance = null;
	private Context context;

	private DrawableManager(Context context) {
		this.context = context;
	}

	public static synchronized DrawableManager getInstance(Context context) {
		if (instance == null) {
			instance = new DrawableManager(context);
		}
		return instance;
	}

	/** The asset's stream, or null when it cannot be opened. */
	public InputStream getInputStream(String fileName) {
		try {
			return context.getAssets().open(fileName);
		} catch (IOException e) {
			// A missing asset is printed and returned as null, so callers must check for null and
			// must close any stream they get.
			e.printStackTrace();
			return null;
		}
	}
}
