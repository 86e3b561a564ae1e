/*
 * The logged-in user as one OrmLite table row. Dao keeps at most one such row, and the token field
 * stores the login token.
 */
package com.example.secretchat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录的用户（login.php 的 data），也保存在本地数据库里。
 */
@DatabaseTable(tableName = "user")
public class User {

	/**
	 * Primary key, so create fails on a second row with the same id; Dao.saveUser deletes all rows
	 * first.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String tel;
	@DatabaseField
	private String token;
	@DatabaseField
	private Integer role;
	@DatabaseField
	private String name;
	@DatabaseField
	private String anonyname;
	@DatabaseField
	private String photo;

	/**
	 * OrmLite needs the no-argument constructor to build the rows it reads from the table.
	 */
	public User() {
	}

	public Integer getId() {
		return id;
	}

	public String getTel() {
		return tel;
	}

	public String getToken() {
		return token;
	}

	public Integer getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAnonyname() {
		return anonyname;
	}

	public void setAnonyname(String anonyname) {
		this.anonyname = anonyname;
	}

	public String getPhoto() {
		return photo;
	}
}
