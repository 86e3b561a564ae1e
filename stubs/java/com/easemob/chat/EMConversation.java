// Stand-in for the EaseMob chat SDK's conversation, written from the app's calls (not the real SDK).
// The messages the owner exchanged with one other user, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String mUserName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		mUserName = userName;
	}

	/** The other user of this conversation. */
	public String getUserName() {
		return mUserName;
	}

	synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return mMessages.size();
	}
}
