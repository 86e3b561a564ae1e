/*
 * Stores the logged-in User through an ORMLite DAO taken from the shared DatabaseHelper. The table
 * is used as a single-row store: add clears it before inserting, and getUserFromPhone returns the
 * first row. Every method catches SQLException, prints it, and returns a default, which is null or
 * -1.
 */
package com.example.secretchat.ui.db;

import android.content.Context;

import com.example.secretchat.entity.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class UserDao {

	private DatabaseHelper helper;
	private Dao<User, Integer> userDaoOpe;
	private Context context;

	public UserDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			userDaoOpe = helper.getDao(User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地只保存一个用户账号，添加前清空已有用户
	 */
	public void add(User user) {
		try {
			List<User> users = userDaoOpe.queryForAll();
			// Deleting every existing row first keeps at most one user. If create then fails, the
			// table is left empty.
			userDaoOpe.delete(users);
			userDaoOpe.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询用户
	 */
	public User get(int id) {
		User user = null;
		try {
			user = userDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 从手机中读取用户 目前本地就存一个用户
	 * 
	 * @return 用户
	 */
	public User getUserFromPhone(String phone) {
		User temp = null;
		try {
			List<User> users = userDaoOpe.queryForAll();
			// Returns the first row, or null when the table is empty or the query throws.
			temp = users.isEmpty() ? null : users.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return temp;

	}

	/**
	 * 删除用户
	 * 
	 * @return 删除的行数，出错时为 -1
	 */
	public int deleteUser(User user) {
		int i = -1;
		try {
			i = userDaoOpe.delete(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}
}
