// Stand-in for the EaseMob chat SDK's file helper, written from the app's calls (not the real SDK).
package com.easemob.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class FileUtils {
	/** Opens the file with a viewer that handles its type. */
	public static void openFile(File f, Activity a) {
		String name = f.getName();
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type != null ? type : "*/*");
		try {
			a.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(a, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
