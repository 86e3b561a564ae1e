/*
 * Wraps the DemoDBManager singleton for UserInfo records. The constructor passes the context to
 * its onInit, and saving, looking up by tel and deleting by username each forward to it in one
 * call. The static constants name the userinfo table and its tel, head image and nickname columns.
 */
package com.example.secretchat.ui.chat.db;

import android.content.Context;

import com.example.secretchat.ui.chat.entity.UserInfo;

public class UserInfoDao {
	public static final String TABLE_NAME = "userinfo";
	public static final String COLUMN_NAME_TEL = "tel";
	public static final String COLUMN_NAME_HEAD = "headimage";
	public static final String COLUMN_NAME_NICK = "nickname";

	public UserInfoDao(Context context) {
		DemoDBManager.getInstance().onInit(context);

	}

	/**
	 * 保存单个联系人
	 * 
	 * @param userInfo
	 */
	public void saveContact(UserInfo userInfo) {
		DemoDBManager.getInstance().saveContact(userInfo);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserInfo getContact(String tel) {
		return DemoDBManager.getInstance().getContact(tel);
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	public void deleteContact(String username) {
		DemoDBManager.getInstance().deleteUserInfo(username);
	}

}
