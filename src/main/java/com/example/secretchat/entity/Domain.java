/*
 * Holds one skill string, which DomainAdapter shows in its own row.
 */
package com.example.secretchat.entity;

/**
 * 专业技能（getSkill.php 的条目）。
 */
public class Domain {

	private String skill;

	public String getSkill() {
		return skill;
	}
}
