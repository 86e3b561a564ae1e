/*
 * Formats the current moment as year-month-day hours:minutes, building a new formatter on each
 * call.
 */
package com.example.secretchat.ui.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 当前时间，如 2015-06-01 09:30
	 */
	public static String getSimpleTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
