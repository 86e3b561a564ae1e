/*
 * Lets the user choose between individual and company registration. The choice is passed as role 0
 * or 1 to RegisterFirstActivity, and this screen finishes. The cancel icon, or a tap on the
 * background layout, closes the screen with a zoom transition.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.secretchat.R;

/**
 * 注册选择界面
 */
public class RegisterChooseActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private ImageView mAlone;
	private ImageView mCompany;

	private ImageView cancel;

	/**
	 * The root layout is a click target too, so a tap outside the two choices closes the screen.
	 */
	private RelativeLayout mGlobalRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_choose);
		getSupportActionBar().hide();

		initView();
		initEvent();

	}

	private void initEvent() {
		mAlone.setOnClickListener(this);
		mCompany.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mGlobalRl.setOnClickListener(this);
	}

	private void initView() {
		mAlone = (ImageView) findViewById(R.id.id_login_choose_alone);
		mCompany = (ImageView) findViewById(R.id.id_login_choose_company);

		cancel = (ImageView) findViewById(R.id.cancel_choose);
		mGlobalRl = (RelativeLayout) findViewById(R.id.id_choose_global_rl);

	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch; the two dismiss cases return before using it.
		// CLEAR_TOP brings back an existing RegisterFirstActivity and drops any activities above
		// it.
		Intent registerIntent = new Intent(RegisterChooseActivity.this,
				RegisterFirstActivity.class);
		registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (v.getId()) {
		case R.id.cancel_choose:
			finish();
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			return;
		case R.id.id_choose_global_rl:
			finish();
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			return;

		case R.id.id_login_choose_alone:
			// Role 0 marks an individual account and role 1 a company account. Finishing here
			// removes the chooser from the back stack.
			registerIntent.putExtra("role", 0);
			startActivity(registerIntent);
			finish();
			break;
		case R.id.id_login_choose_company:
			registerIntent.putExtra("role", 1);
			startActivity(registerIntent);
			finish();

			break;

		}
	}

}
