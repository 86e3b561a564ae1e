/*
 * One comment: who wrote it, who it answers, the text and the time string. It is Serializable,
 * like its nested Commiter and CommitSider, so a whole Job can be serialized.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 一条评论（Job.comment 与 getAllComments 的条目）。
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private Commiter commiter;
	private CommitSider commitSider;
	private String content;
	private String time;

	public Commiter getCommiter() {
		return commiter;
	}

	public CommitSider getCommitSider() {
		return commitSider;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
