/*
 * Creates one Gson lazily; synchronized, so concurrent first calls still make only one instance.
 */
package com.example.secretchat.ui;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson 实例
 */
public class DefaultGson {

	private static Gson mGson;

	public static synchronized Gson get() {
		if (mGson == null) {
			mGson = new Gson();
		}
		return mGson;
	}
}
