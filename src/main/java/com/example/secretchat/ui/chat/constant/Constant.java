/*
 * Holds three user-facing message strings about exchanging phone numbers.
 */
package com.example.secretchat.ui.chat.constant;

public class Constant {
	public static final String 
	CANNOT_SWOP_TEL_STRING = "对方在您黑名单中,不能互换电话",
	MY_SWOP_TEL_STRING = "您申请了与对方互换电话",
	SWOP_TEL_STRING = "对方申请与您互换电话";
	
}
