/*
 * Full profile of a comment's author. Only getters exist, so instances are filled from outside the
 * class, for example by reflection-based JSON parsing.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 评论者。
 */
public class Commiter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Role is a String here, while Publisher holds it as an Integer.
	 */
	private String role;
	private String name;
	private String anonyname;
	private String tel;
	private String head;
	private String logo;
	private String job;
	private String city;
	private String money;
	private String length;
	/**
	 * Null when absent; Skill.getSKillString turns a null or empty list into 暂无技能.
	 */
	private List<Skill> skill;
	private String username;
	private String address;

	public String getId() {
		return id;
	}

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

	public String getHead() {
		return head;
	}

	public String getLogo() {
		return logo;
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

	public List<Skill> getSkill() {
		return skill;
	}

	public String getUsername() {
		return username;
	}

	public String getAddress() {
		return address;
	}
}
