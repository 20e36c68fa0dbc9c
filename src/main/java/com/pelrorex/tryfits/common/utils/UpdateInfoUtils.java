/*
 * Keeps an UpdateInfoResponse as one Gson string in the app's preferences. Each save replaces the
 * previous copy, and reading returns null when nothing was saved.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;

/**
 * Keeps the latest update info as JSON in the preferences.
 */
public class UpdateInfoUtils {
	private static final String KEY_UPDATE_INFO = "UPDATE_INFO_KEY";

	public static UpdateInfoResponse getUpdateInfo(Context context) {
		String json = PrefsHelper.getInstance(context).getSharedPreferences().getString(KEY_UPDATE_INFO, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// Every field comes back as it was saved, lastShowTime included.
		return new Gson().fromJson(json, UpdateInfoResponse.class);
	}

	public static void saveUpdateInfo(Context context, UpdateInfoResponse response) {
		// Saving null stores the text "null", which reads back as a null object.
		PrefsHelper.getInstance(context).putString(KEY_UPDATE_INFO, new Gson().toJson(response));
	}
}
