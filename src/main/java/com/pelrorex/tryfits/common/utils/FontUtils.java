package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {
	private static Typeface numberTypeface;

	/**
	 * The font for numbers, loaded from the assets once.
	 */
	public static Typeface getNumberTypeface(Context context) {
		// The face is cached for the whole process, so later calls return it whatever context they
		// pass.
		if (numberTypeface == null) {
			numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/number.ttf");
		}
		return numberTypeface;
	}
}
