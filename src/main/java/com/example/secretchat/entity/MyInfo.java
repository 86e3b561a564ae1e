/*
 * One class for both kinds of profile. The rows in CompanySettingDataActivity use the keys name,
 * industry, address, username and job, which match field names here. Only getters exist, so values
 * come from outside the class.
 */
package com.example.secretchat.entity;

/**
 * 个人/企业资料（getUserInfo.php 的返回）。
 */
public class MyInfo {

	private String name;
	private String industry;
	private String address;
	private String job;
	private String username;
	private String tel;
	private String city;
	private String money;
	private String length;
	private String head;
	private String logo;
	private String about;

	public String getName() {
		return name;
	}

	public String getIndustry() {
		return industry;
	}

	public String getAddress() {
		return address;
	}

	public String getJob() {
		return job;
	}

	public String getUsername() {
		return username;
	}

	public String getTel() {
		return tel;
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

	public String getHead() {
		return head;
	}

	public String getLogo() {
		return logo;
	}

	public String getAbout() {
		return about;
	}
}
