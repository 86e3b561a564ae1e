/*
 * Keeps one SQLiteOpenHelper for the chat database, created in onInit, which must run before any
 * other method because each one uses dbHelper. The contacts table is keyed by username and the
 * chat-partner table by tel, and both are created when the database is first opened. Every method
 * is synchronized on the single instance, so reads and writes do not interleave.
 */
package com.example.secretchat.ui.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.secretchat.ui.chat.entity.User;
import com.example.secretchat.ui.chat.entity.UserInfo;

import java.util.List;

/**
 * The chat module's SQLite database: the contact list (UserDao) and the chat partners
 * (UserInfoDao). One instance per process; onInit may be called any number of times (it opens the
 * database again only for a new application context).
 */
public class DemoDBManager {
	private static final String DATABASE_NAME = "secretchat_chat.db";
	private static final int DATABASE_VERSION = 1;

	private static DemoDBManager dbMgr = new DemoDBManager();
	private SQLiteOpenHelper dbHelper;
	private Context appContext;

	public static DemoDBManager getInstance() {
		return dbMgr;
	}

	public synchronized void onInit(Context context) {
		// A new helper is built only on the first call or when a different application context
		// arrives; otherwise the existing one is reused.
		if (dbHelper == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			dbHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null,
					DATABASE_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// SQLiteOpenHelper runs onCreate only when the database file does not exist
					// yet, so both tables are created together then.
					db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_ID
							+ " TEXT PRIMARY KEY, " + UserDao.COLUMN_NAME_NICK + " TEXT, "
							+ UserDao.COLUMN_NAME_HEADER + " TEXT)");
					db.execSQL("CREATE TABLE " + UserInfoDao.TABLE_NAME + " (" + UserInfoDao.COLUMN_NAME_TEL
							+ " TEXT PRIMARY KEY, " + UserInfoDao.COLUMN_NAME_NICK + " TEXT, "
							+ UserInfoDao.COLUMN_NAME_HEAD + " TEXT)");
				}

				// With an empty onUpgrade, raising DATABASE_VERSION runs no migration and the
				// existing tables stay as they are.
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	/** Replaces the contact list. */
	public synchronized void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts run in one transaction. If any step throws, endTransaction
		// runs without setTransactionSuccessful, so it rolls back and the old list stays. An empty
		// list leaves the table empty.
		db.beginTransaction();
		try {
			db.delete(UserDao.TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(UserDao.COLUMN_NAME_ID, user.getUsername());
				values.put(UserDao.COLUMN_NAME_NICK, user.getNick());
				values.put(UserDao.COLUMN_NAME_HEADER, user.getHeader());
				// replace instead of insert: two users with the same username leave only the last
				// one, instead of the insert failing.
				db.replace(UserDao.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Saves a chat partner, replacing the one with the same tel. */
	public synchronized void saveContact(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put(UserInfoDao.COLUMN_NAME_TEL, userInfo.getTel());
		values.put(UserInfoDao.COLUMN_NAME_NICK, userInfo.getNickName());
		values.put(UserInfoDao.COLUMN_NAME_HEAD, userInfo.getHeadImage());
		// replace removes any row with the same tel and inserts this one, so a null nick or head
		// overwrites the stored value.
		dbHelper.getWritableDatabase().replace(UserInfoDao.TABLE_NAME, null, values);
	}

	/** The chat partner with this tel, or null. */
	public synchronized UserInfo getContact(String tel) {
		Cursor cursor = dbHelper.getReadableDatabase().query(UserInfoDao.TABLE_NAME, null,
				UserInfoDao.COLUMN_NAME_TEL + " = ?", new String[] { tel }, null, null, null);
		try {
			// An empty result gives null. Otherwise only the first row is read, which is the only
			// possible match because tel is the primary key.
			if (!cursor.moveToFirst()) {
				return null;
			}
			UserInfo userInfo = new UserInfo();
			userInfo.setTel(cursor.getString(cursor.getColumnIndex(UserInfoDao.COLUMN_NAME_TEL)));
			userInfo.setNickName(cursor.getString(cursor.getColumnIndex(UserInfoDao.COLUMN_NAME_NICK)));
			userInfo.setHeadImage(cursor.getString(cursor.getColumnIndex(UserInfoDao.COLUMN_NAME_HEAD)));
			return userInfo;
		} finally {
			// finally closes the cursor on every path, including the early null return.
			cursor.close();
		}
	}

	public synchronized void deleteUserInfo(String username) {
		// The argument is matched against the tel column.
		dbHelper.getWritableDatabase().delete(UserInfoDao.TABLE_NAME, UserInfoDao.COLUMN_NAME_TEL + " = ?",
				new String[] { username });
	}
}
