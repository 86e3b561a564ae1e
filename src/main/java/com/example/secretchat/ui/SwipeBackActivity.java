package com.example.secretchat.ui;

import android.support.v7.app.ActionBarActivity;

/**
 * 带 ActionBar 的普通界面的基类
 */
public class SwipeBackActivity extends ActionBarActivity {
}
