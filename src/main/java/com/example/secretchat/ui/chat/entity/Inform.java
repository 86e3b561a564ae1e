package com.example.secretchat.ui.chat.entity;

import java.io.Serializable;

/**
 * A pushed notice of app/jpush/getAllPushMsg.php: its content and time.
 */
public class Inform implements Serializable {
	private static final long serialVersionUID = 1L;

	private InformContent content;
	private String time;

	public InformContent getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
