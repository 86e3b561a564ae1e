package com.example.secretchat;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.chat.DemoHXSDKHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * The application: holds the login state (the user, its token and info) and hands the chat
 * account calls on to the chat SDK helper.
 */
public class SecretChatApplication extends Application {

	public static Context applicationContext;
	private static SecretChatApplication instance;

	/** The logged-in user. */
	public static User sUser;
	public static MyInfo info;
	public static String TOKEN;
	/** The nickname given to the chat server at login. */
	public static String currentUserNick = "";

	private static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;
		hxSDKHelper.onInit(applicationContext);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static SecretChatApplication getInstance() {
		return instance;
	}

	/** The chat user name: the phone number. */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void setContactList(Map<String, com.example.secretchat.ui.chat.entity.User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/** Logs out of the chat server; callback may be null. */
	public void logout(EMCallBack callback) {
		hxSDKHelper.logout(callback);
	}
}
