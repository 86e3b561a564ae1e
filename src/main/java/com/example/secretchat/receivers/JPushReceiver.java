package com.example.secretchat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.chat.applib.controller.HXSDKHelper;
import com.example.secretchat.utils.SharePrefrence;

/**
 * Handles JPush broadcasts by action. Only custom messages raise an alert and change the unread
 * count; registration broadcasts are ignored.
 */
public class JPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";

	// 上一次有消息来的时间
	protected long lastNotifiyTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册ID的广播不做处理

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone2(null);
			// The count is kept in the "jpush" store, so it survives restarts of the receiver.
			addMessageCount();
			refreshLastMessage(bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			Intent mIntent = new Intent(context, MainActivity.class);
			// The receiver context is not an Activity, so starting one needs
			// FLAG_ACTIVITY_NEW_TASK.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 增加新消息数量
	 */
	private void addMessageCount() {
		// A missing value starts at 0, so the first message stores 1.
		int msgCount = SharePrefrence.getIntValue("jpush", "unread_message_count", 0);
		msgCount++;
		SharePrefrence.setIntValue("jpush", "unread_message_count", msgCount);
	}

	/**
	 * 刷新最后一条消息
	 */
	private void refreshLastMessage(Bundle bundle) {

	}

}
