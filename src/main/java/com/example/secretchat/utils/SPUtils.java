/*
 * Stores a string under a key in the private share_data preferences file. apply() updates the
 * in-memory values at once and writes them to disk in the background.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，保存登录信息(TOKEN、USER_NAME、PASS_WORD)
 */
public class SPUtils {

	public static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).apply();
	}
}
