/*
 * Detects Android at run time by checking whether the class android.app.Activity can be loaded.
 */
package com.drake.mnr.core.utils;

public class Utils {

	private Utils() {
		// static class
	}

	public static boolean isAndroidSystem() {
		boolean result = false;
		try {
			Class.forName("android.app.Activity");
			result = true;
		} catch (ClassNotFoundException e) {
			result = false;
		}

		return result;
	}
}
