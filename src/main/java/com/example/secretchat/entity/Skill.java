/*
 * A single skill name, plus a helper that joins a list of skills for display.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专业技能（Publisher.skill / Commiter.skill 的条目）。
 */
public class Skill implements Serializable {

	private static final long serialVersionUID = 1L;

	private String skill;

	public String getSkill() {
		return skill;
	}

	/**
	 * 以逗号连接技能名，没有技能时返回"暂无技能"
	 */
	public static String getSKillString(List<Skill> skills) {
		if (skills == null || skills.isEmpty()) {
			return "暂无技能";
		}
		StringBuilder skill = new StringBuilder();
		for (int i = 0; i < skills.size(); i++) {
			// A comma goes before every item but the first: skills Java and C give "Java,C" with
			// no trailing comma.
			if (i != 0) {
				skill.append(",");
			}
			skill.append(skills.get(i).getSkill());
		}
		return skill.toString();
	}
}
