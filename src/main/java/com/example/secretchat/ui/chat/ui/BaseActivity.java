package com.example.secretchat.ui.chat.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the chat module's screens, which draw their own title bar.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
