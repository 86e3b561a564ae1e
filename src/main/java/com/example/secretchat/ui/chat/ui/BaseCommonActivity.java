package com.example.secretchat.ui.chat.ui;

/**
 * Base of the notice screens, which draw their own title bar.
 */
public class BaseCommonActivity extends BaseActivity {
}
