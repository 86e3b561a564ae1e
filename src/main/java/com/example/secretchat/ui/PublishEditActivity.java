/*
 * Shows a status-edit screen with a custom action bar that has a title, a publish control and a
 * return control. Return closes this screen, and publish restarts MainActivity in a cleared task.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 状态编辑界面
 */
public class PublishEditActivity extends ActionBarActivity implements View.OnClickListener{

	private ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_edit_activity);

		setActionBar();

	}

	/**
	 * Shows only the custom view, so the title text and both click targets come from
	 * actionbar_layout_publish_title. Both controls report to onClick.
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);

		TextView actionbarTitle = (TextView) mActionBar.getCustomView()
				.findViewById(R.id.id_publish_title);
		actionbarTitle.setText("状态编辑");

		// 发布TextView
		mActionBar.getCustomView().findViewById(R.id.id_publish_edit)
				.setOnClickListener(this);

		// actionbar下的返回
		mActionBar.getCustomView()
				.findViewById(R.id.id_publish_title_return)
				.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.id_publish_title_return:
			finish();
			break;
		// NEW_TASK together with CLEAR_TASK leaves MainActivity as the only activity, so this
		// screen is removed without an explicit finish.
		case R.id.id_publish_edit:
			intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		}
	}
}
