/*
 * Declares six public string constants so that other code can refer to these fixed key values by
 * name instead of repeating the literals.
 */
package com.example.secretchat.ui.chat;

/**
 * 常量类
 * 
 */
public class Constant {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

}
