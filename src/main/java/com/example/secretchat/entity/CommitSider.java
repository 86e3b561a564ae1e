/*
 * The person a comment replies to, with role, real name, anonymous name and phone, all stored as
 * strings.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 被回复的人。
 */
public class CommitSider implements Serializable {

	private static final long serialVersionUID = 1L;

	private String role;
	private String name;
	private String anonyname;
	private String tel;

	public String getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public String getAnonyname() {
		return anonyname;
	}

	public String getTel() {
		return tel;
	}
}
