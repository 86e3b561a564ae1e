/*
 * Static helpers for the logged-in user, the soft keyboard, relative time text and saving bitmaps.
 * getUser reads SecretChatApplication.sUser and, when it is empty, fills it from the locally saved
 * user. getRole goes through getUser, so it depends on a user being in memory or saved.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Utils {

	/**
	 * 当前登录用户。进程重启后内存中没有时，从本地保存的用户恢复。
	 */
	public static User getUser() {
		// The refill only happens when the application Context is set; otherwise the empty value
		// is returned as it is.
		if (SecretChatApplication.sUser == null && SecretChatApplication.applicationContext != null) {
			Dao dao = new Dao(SecretChatApplication.applicationContext);
			SecretChatApplication.sUser = dao.getUser();
			// The Dao is released right after its single read and is not kept open.
			dao.release();
		}
		return SecretChatApplication.sUser;
	}

	/**
	 * 当前用户的角色：1 企业，0 个人
	 */
	public static int getRole() {
		return getUser().getRole();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 一天以内显示“刚刚”、“N分钟前”或“N小时前”，否则显示 defaultText
	 */
	public static String getDateBefore(Date date, String defaultText) {
		// A date in the future gives a negative difference and falls back to defaultText. Integer
		// division rounds down, so 150000 ms shows 2分钟前 and 7199999 ms shows 1小时前.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			return defaultText;
		}
		if (diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000) {
			return diff / (60 * 1000) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000) {
			return diff / (60 * 60 * 1000) + "小时前";
		}
		return defaultText;
	}

	/**
	 * 把图片以 PNG 格式保存为 dirPath + fileName，文件夹不存在时创建
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String dirPath, String fileName) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// The path is built by plain string concatenation, so dirPath must end with a
			// separator.
			out = new FileOutputStream(dirPath + fileName);
			// PNG is lossless, so the quality value 100 makes no difference here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
