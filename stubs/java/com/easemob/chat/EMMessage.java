// Stand-in for the EaseMob chat SDK's message, written from the app's calls (not the real SDK).
// A text or file message with string attributes; the sender's copy is SEND, the receiver's copy RECEIVE.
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
	private FileMessageBody mBody;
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

	/** A file message to the user "to", as another chat client sends one; its text is the file's name. */
	public static EMMessage createFileSendMessage(String to, FileMessageBody body) {
		EMMessage m = createSendMessage(to, new java.io.File(body.getLocalUrl()).getName());
		m.mBody = body;
		return m;
	}

	/** The copy the receiver gets. */
	EMMessage copyForReceiver() {
		EMMessage m = new EMMessage(Direct.RECEIVE, mFrom, mTo, mText, mMsgTime);
		m.mBody = mBody;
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

	/** The file of a file message; null for a text message. */
	public FileMessageBody getBody() {
		return mBody;
	}

	public long getMsgTime() {
		return mMsgTime;
	}
}
