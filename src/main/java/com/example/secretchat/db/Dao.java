/*
 * Keeps at most one logged-in User in the OrmLite table. saveUser replaces all rows, getUser reads
 * the first, delUser removes all, and release frees the shared helper.
 */
package com.example.secretchat.db;

import android.content.Context;

import com.example.secretchat.entity.User;
import com.example.secretchat.ui.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

/**
 * 本地保存的登录用户：登录时保存，退出登录时删除。只存一个用户。
 */
public class Dao {

	private DatabaseHelper mHelper;
	private com.j256.ormlite.dao.Dao<User, Integer> mUserDao;

	public Dao(Context context) {
		mHelper = DatabaseHelper.getHelper(context);
		try {
			// On SQLException only the stack trace is printed, and mUserDao stays null.
			mUserDao = mHelper.getDao(User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户，先清空已有用户
	 */
	public void saveUser(User user) {
		try {
			// Deleting every row before create keeps the table at one user, even when the id
			// changes.
			mUserDao.delete(mUserDao.queryForAll());
			mUserDao.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取保存的用户，没有时返回 null
	 */
	public User getUser() {
		try {
			List<User> users = mUserDao.queryForAll();
			return users.isEmpty() ? null : users.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除保存的用户
	 */
	public void delUser() {
		try {
			mUserDao.delete(mUserDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用完后释放数据库
	 */
	public void release() {
		if (mHelper != null) {
			// After release the DAO fields are null, so call no other method. A second release
			// does nothing.
			OpenHelperManager.releaseHelper();
			mHelper = null;
			mUserDao = null;
		}
	}
}
