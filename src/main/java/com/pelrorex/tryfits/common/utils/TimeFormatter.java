/*
 * Turns millisecond durations into minute-and-second text for display.
 */
package com.pelrorex.tryfits.common.utils;

import java.util.Locale;

public class TimeFormatter {

	/**
	 * Milliseconds as "mm:ss"; for example, 754000 gives "12:34".
	 */
	public static String formatDuration(long millis) {
		// Minutes are not capped at 59: 3600000 gives "60:00".
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
