/*
 * Shows a short or long Toast with the given text. Each call makes a new Toast, so calls made in
 * quick succession are shown one after another.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息，可在已 Looper.prepare() 的工作线程中调用
 */
public class Toaster {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
