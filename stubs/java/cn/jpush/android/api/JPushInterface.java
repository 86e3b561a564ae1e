/*
 * A stand-in for the JPush SDK's JPushInterface, written from the app's calls
 * (receivers/JPushReceiver.java): only the broadcast actions and the extra key it reads.
 * Pushes arrive as broadcasts with these actions, sent by the host (e.g. a test).
 */
package cn.jpush.android.api;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private JPushInterface() {
	}
}
