/*
 * Builds one row per entry of the table from getRows, fills the rows from getUserInfo.php and
 * sends them back to updatePersonInfo.php. mRows and getRows() share the same indices, and that
 * index is the row's view tag, so loading, editing and submitting all find a field by its
 * position. getRows and getTitleText are the hooks a subclass can override to reuse this flow with
 * another table. Gender is not shown as a row but is carried from the load into the submit.
 */
package com.example.secretchat.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 个人资料: 每行一项, 点击修改, 带(*)的必须填写, 提交到 updatePersonInfo.php
 */
public class MySettingDataActivity extends SwipeBackActivity implements View.OnClickListener {

	/** {参数名, 显示名, 是否必填}; 参数名与 getUserInfo.php 返回的字段同名 */
	private static final String[][] PERSON_ROWS = { { "name", "姓名", "1" },
			{ "tel", "手机", "1" }, { "email", "邮箱", "0" }, { "city", "城市", "1" },
			{ "job", "职位", "1" }, { "money", "期望薪资", "1" },
			{ "length", "工作年限", "1" }, { "edu", "学历", "0" } };

	/**
	 * mRows[i] holds the value of getRows()[i]; the two must stay the same length and order.
	 */
	private ComposeSettingLayout[] mRows;
	/**
	 * No row edits this; it keeps the loaded value, or 0 if the load failed or had no gender.
	 */
	private int mGender = 0;
	/**
	 * The signed-in user as it was when this screen was created.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_data_activity);
		setActionBar();
		user = SecretChatApplication.sUser;

		LinearLayout rowsLl = (LinearLayout) findViewById(R.id.id_setting_data_ll);
		String[][] rows = getRows();
		mRows = new ComposeSettingLayout[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// 手机号是登录账号, 这里只显示
			boolean editable = !"tel".equals(rows[i][0]);
			// Each row starts empty and is filled by getUserInfo through setValue; the required
			// flag comes from the third column being "1".
			mRows[i] = new ComposeSettingLayout(this, rows[i][1], "",
					"1".equals(rows[i][2]), editable);
			// The index tag is how onClick finds the row; only editable rows get the listener, so
			// the tel row cannot be clicked.
			mRows[i].setTag(i);
			if (editable) {
				mRows[i].setOnClickListener(this);
			}
			rowsLl.addView(mRows[i]);
		}
		getUserInfo();
	}

	protected String[][] getRows() {
		return PERSON_ROWS;
	}

	protected String getTitleText() {
		return "个人资料";
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.company_setting_actionbar);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText(getTitleText());
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_sumbit_tv)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_rollback_ib:
			finish();
			break;
		case R.id.id_sumbit_tv:
			sumbit();
			break;
		default:
			// 一行资料
			final int index = (Integer) v.getTag();
			// Any view that reaches the default branch must be a row with an Integer tag; only
			// rows, return and submit use this listener.
			final SecretChatDialog dialog = new SecretChatDialog(this);
			dialog.setTitle(getRows()[index][1]);
			// The dialog opens with the row's current value, so confirming without typing keeps
			// it.
			dialog.setMessage(mRows[index].getValue());
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Trimmed, so a value of only spaces becomes empty and counts as missing for a
					// required row.
					mRows[index].setValue(dialog.getEditText().trim());
				}
			});
			dialog.show();
			break;
		}
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getUserInfo.php", params,
				new BaseJsonHttpResponseHandler<JSONObject>() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, JSONObject errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, JSONObject info) {
						// A null body leaves every row as it was.
						if (info == null) {
							return;
						}
						String[][] rows = getRows();
						for (int i = 0; i < rows.length; i++) {
							// Missing keys and JSON nulls both become empty; for example
							// {"name":"Li","email":null} fills name with "Li" and email with "".
							mRows[i].setValue(info.isNull(rows[i][0]) ? "" : info
									.optString(rows[i][0]));
						}
						// Default 0 when the key is missing or not a number.
						mGender = info.optInt("gender", 0);
					}

					@Override
					protected JSONObject parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// 资料字段在返回体的最外层
						return new JSONObject(rawJsonData);
					}
				});
	}

	private void sumbit() {
		String[][] rows = getRows();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Always empty; the tel row is not sent as a new number.
		params.put("newTel", "");
		// Gender from the load, sent back unchanged.
		params.put("gender", mGender);
		String name = "";
		for (int i = 0; i < rows.length; i++) {
			String value = mRows[i].getValue();
			// The first empty required row stops the whole submit with one toast; nothing is sent.
			// If the load failed, the required tel row is still empty and blocks the submit.
			if ("1".equals(rows[i][2]) && value.isEmpty()) {
				Toaster.showShort(getApplicationContext(), "请填写完整的资料,带(*)必须填");
				return;
			}
			if ("name".equals(rows[i][0])) {
				name = value;
			}
			// "tel" is already set from the user above; putting the row value under the same key
			// would replace it.
			if (!"tel".equals(rows[i][0])) {
				params.put(rows[i][0], value);
			}
		}
		// Copied into a final local so the response handler can use it.
		final String newName = name;
		SecretChatRestClient.post("app/info/updatePersonInfo.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
						// Only the cached name is updated; the other fields are read again from
						// the server by the screens that need them.
						SecretChatApplication.sUser.setName(newName);
						finish();
					}

					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>() {
						}.getType();
					}
				});
	}
}
