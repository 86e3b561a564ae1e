/*
 * Names the contacts table and its columns for DemoDBManager and forwards contact-list saves to
 * it. Constructing a UserDao runs the shared manager's onInit, which must happen before any save.
 */
package com.example.secretchat.ui.chat.db;

import android.content.Context;

import com.example.secretchat.ui.chat.entity.User;

import java.util.List;

/**
 * The chat contact list on the device, through DemoDBManager.
 */
public class UserDao {
	public static final String TABLE_NAME = "contacts";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";

	public UserDao(Context context) {
		DemoDBManager.getInstance().onInit(context);
	}

	/**
	 * 保存好友list，替换原有的联系人
	 */
	public void saveContactList(List<User> contactList) {
		DemoDBManager.getInstance().saveContactList(contactList);
	}
}
