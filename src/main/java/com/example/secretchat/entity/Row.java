/*
 * One post row on a user's page: a flatter form of Job, without ids or counters.
 */
package com.example.secretchat.entity;

/**
 * 用户主页上的一条求带走（MyShaiCao.rows 的条目）。
 */
public class Row {

	private String head;
	private String name;
	private String image;
	private String pubdate;
	private String tag;
	private String about;
	private String job;
	private String city;
	private String wage;
	private String years;
	private String skills;

	public String getHead() {
		return head;
	}

	/**
	 * Only head and name have setters, so callers can fill in or replace them after loading.
	 */
	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getTag() {
		return tag;
	}

	public String getAbout() {
		return about;
	}

	public String getJob() {
		return job;
	}

	public String getCity() {
		return city;
	}

	public String getWage() {
		return wage;
	}

	public String getYears() {
		return years;
	}

	public String getSkills() {
		return skills;
	}
}
