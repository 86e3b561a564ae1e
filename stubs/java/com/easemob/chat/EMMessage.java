// Stand-in for the EaseMob chat SDK's message, written from the app's calls (not the real SDK).
// A text message with string attributes; the sender's copy is SEND, the receiver's copy RECEIVE.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private String mFrom;
	private String mTo;
	private String mText;
	private long mMsgTime;
	private final Map<String, String> mAttributes = new HashMap<String, String>();

	EMMessage(Direct direct, String from, String to, String text, long msgTime) {
		this.direct = direct;
		mFrom = from;
		mTo = to;
		mText = text;
		mMsgTime = msgTime;
	}

	/** A text message to the user "to", to be sent with EMChatManager.sendMessage. */
	public static EMMessage createSendMessage(String to, String text) {
		return new EMMessage(Direct.SEND, EMChatManager.getInstance().getCurrentUser(), to, text,
				System.currentTimeMillis());
	}

	/** The copy the receiver gets. */
	EMMessage copyForReceiver() {
		EMMessage m = new EMMessage(Direct.RECEIVE, mFrom, mTo, mText, mMsgTime);
		m.mAttributes.putAll(mAttributes);
		return m;
	}

	public void setAttribute(String key, String value) {
		mAttributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = mAttributes.get(key);
		return value != null ? value : defaultValue;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	public String getText() {
		return mText;
	}

	public long getMsgTime() {
		return mMsgTime;
	}
}
