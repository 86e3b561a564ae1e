/*
 * Reads and writes int values in a private preferences file chosen by name, through the Context
 * held in SecretChatApplication.applicationContext. That Context must be set before any call, and
 * the same key in two different files holds two separate values.
 */
package com.example.secretchat.utils;

import android.content.Context;

import com.example.secretchat.SecretChatApplication;

/**
 * 按文件名读写 SharedPreferences，使用应用的 Context
 */
public class SharePrefrence {

	public static int getIntValue(String name, String key, int defValue) {
		return SecretChatApplication.applicationContext
				.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void setIntValue(String name, String key, int value) {
		SecretChatApplication.applicationContext
				.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}
}
