/*
 * Wrapper whose only content is the list of Row entries.
 */
package com.example.secretchat.entity;

import java.util.List;

/**
 * 用户主页求带走列表的数据。
 */
public class MyShaiCao {

	private List<Row> rows;

	public List<Row> getRows() {
		return rows;
	}
}
