/*
 * First step of the password reset: the user types a phone number and picks a company or personal
 * account, then moves on to AlterPasswordFinishActivity. role starts at 1, and onCreate highlights
 * the company button to match. The two toggle buttons swap their background and text colour and
 * set role to 1 or 0. "Next" validates the number, passes "tel" and "role" as extras, and finishes
 * this screen.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;

public class AlterPasswordFirstActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener {
	private Button mAlterPasswordNext, mCompanyBtn, mPersonalBtn;
	private EditText mAlterPasswordTelEt;
	private String key, phone;
	private ActionBar mActionBar;
	/**
	 * Account type sent to the next step: 1 means company, 0 means personal. The default of 1
	 * matches the company button highlighted in onCreate.
	 */
	private int role = 1;
	private EditText mAlterPasswordCodeEt;
	private LinearLayout mWholeLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_password_first);
		mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_alter);
		mWholeLl.setOnTouchListener(this);
		mAlterPasswordNext = (Button) findViewById(R.id.id_alter_password_next);
		mAlterPasswordNext.setOnClickListener(this);
		mAlterPasswordTelEt = (EditText) findViewById(R.id.id_alter_password_phone_et);
		mCompanyBtn = (Button) findViewById(R.id.btn_alter_password_company);
		// The company button starts highlighted so the screen agrees with the default role.
		mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
		mCompanyBtn.setTextColor(getResources().getColor(R.color.white));
		mCompanyBtn.setOnClickListener(this);
		mPersonalBtn = (Button) findViewById(R.id.btn_alter_password_personal);
		mPersonalBtn.setOnClickListener(this);
		setActionBar();
	}

	/**
	 * 设置ActionBar
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText("忘记密码");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.hideSoftInput(v);
						finish();
					}
				});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_alter_password_next:
			// Trimmed so leading or trailing spaces neither pass as input nor break the pattern
			// check.
			phone = mAlterPasswordTelEt.getText().toString().trim();
			if (phone.equals("")) {
				Toaster.showShort(getApplicationContext(), "请输入手机号");
			} else if (!phone.matches("^[1][3-9]\\d{9}$")) {
				Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
			} else {
				Intent intent = new Intent(this,
						AlterPasswordFinishActivity.class);
				// CLEAR_TOP, together with finish below, keeps this screen off the back stack once
				// the number is accepted.
				intent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tel", phone);
				intent.putExtra("role", role);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.btn_alter_password_company:
			// Each toggle highlights its own button and resets the other to the unselected look,
			// so exactly one appears chosen.
			mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
			mCompanyBtn.setTextColor(getResources().getColor(R.color.white));
			mPersonalBtn.setBackgroundResource(R.drawable.button_alter_password_choose);
			mPersonalBtn.setTextColor(getResources().getColor(
					R.color.cyan_backdrop));
			role = 1;
			break;
		case R.id.btn_alter_password_personal:
			mPersonalBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
			mPersonalBtn.setTextColor(getResources().getColor(R.color.white));
			mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose);
			mCompanyBtn.setTextColor(getResources().getColor(
					R.color.cyan_backdrop));
			role = 0;
			break;
		}
	}

	/**
	 * Hides the keyboard on a touch-down on the root layout and returns false so the touch still
	 * passes on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.id_ll_whole_alter) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;
			}
		}
		return false;
	}
}
