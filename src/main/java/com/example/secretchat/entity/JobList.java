/*
 * Wrapper whose only content is the list of jobs.
 */
package com.example.secretchat.entity;

import java.util.List;

/**
 * "我的"列表的数据。
 */
public class JobList {

	private List<Job> jobs;

	public List<Job> getJobs() {
		return jobs;
	}
}
