/*
 * Reuses the MySettingDataActivity screen, swapping in five company rows and a title. The first
 * string of each row matches a MyInfo field name.
 */
package com.example.secretchat.ui;

/**
 * 企业资料: 与个人资料相同的界面, 行为企业的必填资料
 */
public class CompanySettingDataActivity extends MySettingDataActivity {

	private static final String[][] COMPANY_ROWS = { { "name", "企业名称", "1" },
			{ "industry", "所属行业", "1" }, { "address", "企业地址", "1" },
			{ "username", "联系人", "1" }, { "job", "联系人职位", "1" } };

	@Override
	protected String[][] getRows() {
		return COMPANY_ROWS;
	}

	@Override
	protected String getTitleText() {
		return "企业资料";
	}
}
