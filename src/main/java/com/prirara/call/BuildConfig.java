/**
 * Build constants of the app com.prirara.call (the file the Android build tools generate).
 */
package com.prirara.call;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
