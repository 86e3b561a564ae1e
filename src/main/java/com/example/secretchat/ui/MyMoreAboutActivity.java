/*
 * Shows the static "关于我们" layout under a return action bar whose button closes the screen.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 关于我们
 */
public class MyMoreAboutActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_more_about_activity);
		setActionBar();
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText("关于我们");
		// The return button in the custom action bar only finishes this activity.
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
