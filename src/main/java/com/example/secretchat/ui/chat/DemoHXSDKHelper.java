package com.example.secretchat.ui.chat;

import com.example.secretchat.ui.chat.applib.controller.HXSDKHelper;
import com.example.secretchat.ui.chat.entity.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat SDK helper: adds the in-memory contact list to HXSDKHelper.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
