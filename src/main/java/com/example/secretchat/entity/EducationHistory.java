/*
 * One education entry holding only a school name; Serializable, so it can travel in a Bundle.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 教育经历。
 */
public class EducationHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String school;

	public String getSchool() {
		return school;
	}
}
