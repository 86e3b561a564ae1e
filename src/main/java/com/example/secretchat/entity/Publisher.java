/*
 * Profile of a post's author, with names, images, job details and skills. Only getters exist, so
 * values are set from outside the class.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子的发布者（Job.publisher）。
 */
public class Publisher implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An Integer, unlike the String role in Commiter and Job. It is null when absent, so unboxing
	 * it can throw.
	 */
	private Integer role;
	private String name;
	private String anonyname;
	private String head;
	private String logo;
	private String industry;
	private String username;
	private String job;
	private String city;
	private String money;
	private String length;
	private String edu;
	/**
	 * Format it for display with Skill.getSKillString, which handles null and empty lists.
	 */
	private List<Skill> skill;

	public Integer getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public String getAnonyname() {
		return anonyname;
	}

	public String getHead() {
		return head;
	}

	public String getLogo() {
		return logo;
	}

	public String getIndustry() {
		return industry;
	}

	public String getUsername() {
		return username;
	}

	public String getJob() {
		return job;
	}

	public String getCity() {
		return city;
	}

	public String getMoney() {
		return money;
	}

	public String getLength() {
		return length;
	}

	public String getEdu() {
		return edu;
	}

	public List<Skill> getSkill() {
		return skill;
	}
}
