/*
 * One work-experience entry that holds only the job text.
 */
package com.example.secretchat.entity;

/**
 * 工作经历（getWorkExperience.php 的条目）。
 */
public class Experience {

	private String job;

	public String getJob() {
		return job;
	}
}
