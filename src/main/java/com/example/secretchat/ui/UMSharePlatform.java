/*
 * Builds a plain-text share of a post and hands it to the system chooser. The article type picks a
 * title and which Job fields go into the body, and empty fields are skipped. An image path, if
 * present, is added as a full address under the server's base URL.
 */
package com.example.secretchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.example.secretchat.entity.Job;
import com.example.secretchat.http.SecretChatRestClient;

/**
 * 分享帖子：用系统的分享选择框发送帖子的文字
 */
public class UMSharePlatform {

	private Activity mActivity;

	public UMSharePlatform(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param articleType
	 *            1 求带走，2 聘，3 晒
	 */
	public void shareAll(Job job, int articleType) {
		String title;
		StringBuilder text = new StringBuilder();
		// Any type other than 1 or 2, including 0 or a negative number, falls to the 晒 branch,
		// which shares only the content.
		switch (articleType) {
		case 1:
			title = "求带走";
			appendLine(text, job.getJob());
			appendLine(text, job.getCity());
			appendLine(text, job.getWage());
			appendLine(text, job.getAbout());
			break;
		case 2:
			title = "聘";
			appendLine(text, job.getName());
			appendLine(text, job.getJob());
			appendLine(text, job.getCity());
			appendLine(text, job.getWage());
			appendLine(text, job.getAbout());
			break;
		default:
			title = "晒";
			appendLine(text, job.getContent());
			break;
		}
		if (!TextUtils.isEmpty(job.getImage())) {
			appendLine(text, SecretChatRestClient.BASE_URL + "app" + job.getImage());
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// trim drops the newline left by the last appendLine; with every field empty the text is
		// just the title followed by a newline.
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text.toString().trim());
		mActivity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/**
	 * Null and empty strings are both skipped, so the body never holds blank lines.
	 */
	private void appendLine(StringBuilder sb, String line) {
		if (!TextUtils.isEmpty(line)) {
			sb.append(line).append('\n');
		}
	}
}
