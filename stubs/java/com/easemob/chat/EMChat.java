// Stand-in for the EaseMob chat SDK's entry point, written from the app's calls (not the real SDK).
// Everything lives in this process's memory; there is no chat server.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat sInstance = new EMChat();
	private Context mContext;
	private boolean mDebugMode;

	public static EMChat getInstance() {
		return sInstance;
	}

	/** May be called more than once; keeps the application context. */
	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}
}
