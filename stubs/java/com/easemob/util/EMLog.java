// Stand-in for the EaseMob chat SDK's logger, written from the app's calls (not the real SDK).
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
