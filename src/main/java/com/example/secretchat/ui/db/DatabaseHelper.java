/*
 * Keeps the app's local SQLite database through OrmLite, with a single table mapped from User.
 * Callers get the shared instance from getHelper. The framework calls onCreate when the database
 * file is first made, and onUpgrade when DATABASE_VERSION is above the version stored in the file.
 */
package com.example.secretchat.ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.secretchat.entity.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库，保存登录用户(User表)
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "secretchat.db";
	/**
	 * Raising this makes onUpgrade run on the next open, and that drops the User table and every
	 * saved row with it.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 取得共用的 helper，每次取得都要有一次 OpenHelperManager.releaseHelper() 与之对应才会关闭
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, User.class);
		} catch (SQLException e) {
			// The overridden hook cannot throw SQLException, so a failed create is rethrown
			// unchecked and the database open fails with it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, User.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
