package com.example.secretchat.ui.chat.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.example.secretchat.ui.chat.applib.model.HXNotifier;

/**
 * The one chat SDK wrapper of the process: it initialises the SDK, keeps the chat user name (kept
 * across restarts) and password, logs out, and owns the notifier.
 */
public abstract class HXSDKHelper {
	private static final String PREF_NAME = "hx_account";
	private static final String KEY_USERNAME = "username";

	private static HXSDKHelper me;

	protected Context appContext;
	private HXNotifier notifier;
	private String hxId;
	private String password;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		notifier = new HXNotifier(appContext);
		hxId = prefs().getString(KEY_USERNAME, null);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		prefs().edit().putString(KEY_USERNAME, hxId).apply();
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Logs out of the chat server and forgets the password; callback may be null. */
	public void logout(EMCallBack callback) {
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
