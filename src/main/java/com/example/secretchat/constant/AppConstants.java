/*
 * Image size taken from the screen, plus the local image folder. The height keeps a 5:4 ratio
 * using integer division, so a width of 1081 px gives 1081*4/5 = 864.
 */
package com.example.secretchat.constant;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

public class AppConstants {

	/**
	 * 图片宽度：屏幕宽度(px)
	 */
	public static int IMAGE_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

	/**
	 * 图片高度：宽高比 5:4
	 */
	public static int IMAGE_HIGH = IMAGE_WIDTH * 4 / 5;

	public static class Config {
		/**
		 * 本地图片文件夹，以路径分隔符结尾
		 */
		public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "secretchat" + File.separator;
	}
}
