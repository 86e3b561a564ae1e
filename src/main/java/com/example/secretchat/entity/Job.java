/*
 * One post of any kind, all in a single class, so most fields stay null for a given type. It is
 * Serializable, along with its Publisher and Comment list, so a Job can be put into an Intent or
 * Bundle.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条帖子：聘（Pin）、求带走（Qiu）或晒/槽（ShaiCao）。
 */
public class Job implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tel;
	private String role;
	private String type;
	private String pubdate;
	private String image;
	private String job;
	private String city;
	private String wage;
	private String years;
	private String skills;
	private String companysize;
	private String about;
	private String tag;
	private String content;
	private String name;
	private String username;
	private String logo;
	/**
	 * The counters and flags are Integer, so they are null when the data lacks them, and unboxing
	 * such a value throws NullPointerException.
	 */
	private Integer praiseCnt;
	private Integer commentCnt;
	private Integer isPraise;
	private Integer isCollect;
	/**
	 * The author's profile. Publisher.role is an Integer, while Job.role is a String.
	 */
	private Publisher publisher;
	/**
	 * Embedded comments; null when absent, so check before iterating.
	 */
	private List<Comment> comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTel() {
		return tel;
	}

	public String getRole() {
		return role;
	}

	public String getType() {
		return type;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getImage() {
		return image;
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

	public String getCompanysize() {
		return companysize;
	}

	public String getAbout() {
		return about;
	}

	public String getTag() {
		return tag;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getPraiseCnt() {
		return praiseCnt;
	}

	/**
	 * Setters exist for the fields a screen may change after loading, such as the praise count and
	 * the praise and collect flags.
	 */
	public void setPraiseCnt(Integer praiseCnt) {
		this.praiseCnt = praiseCnt;
	}

	public Integer getCommentCnt() {
		return commentCnt;
	}

	public Integer getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(Integer isPraise) {
		this.isPraise = isPraise;
	}

	public Integer getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(Integer isCollect) {
		this.isCollect = isCollect;
	}

	public Publisher getPublisher() {
		return publisher;
	}

	public List<Comment> getComment() {
		return comment;
	}
}
