/*
 * Wrapper holding the list of Job posts shown on a page.
 */
package com.example.secretchat.entity;

import java.util.List;

/**
 * 广场与搜索列表的数据。
 */
public class Plaza {

	private List<Job> jobs;

	public List<Job> getJobs() {
		return jobs;
	}
}
