/*
 * A dialog with an optional title, one text field and OK and cancel buttons, configured by chained
 * setters that each return the dialog. init finds the views, hides the title and installs both
 * buttons with no listener. Each button hides the keyboard, dismisses the dialog, then calls its
 * listener with the dialog and the clicked view's id.
 */
package com.example.secretchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.Utils;

public class SecretChatDialog extends Dialog{
	private TextView title;
	private EditText edit;
	private Button ok;
	private Button cancel;
	private View line;
	private SecretChatDialog dialog;
	/**
	 * This constructor does not request the no-title window feature; the other one does.
	 */
	public SecretChatDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.secretchat_dialog);
		init();
	}
	
	public SecretChatDialog(Context context) {
		super(context);
		// Must come before setContentView, since Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secretchat_dialog);
		init();
	}
	
	private void init(){
		this.title = (TextView)findViewById(R.id.title);
		this.edit = (EditText)findViewById(R.id.edit);
		this.ok = (Button)findViewById(R.id.ok);
		this.cancel = (Button)findViewById(R.id.cancel);
		this.line = findViewById(R.id.line);
		dialog = this;
		this.setPositiveButton("确认", null);
		this.setNegativeButton("取消", null);
		// A null title hides both the title and the divider line under it.
		this.setTitle(null);
		this.getWindow().setWindowAnimations(R.style.secretDialogWindowAnim);
	}
	
	public SecretChatDialog setTitle(String title) {
		if(title == null){
			this.title.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			this.title.setText(title);
			this.title.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public SecretChatDialog setMessage(String text) {
		this.edit.setText(text);
		// Puts the cursor after the new text; text must not be null, because its length is read.
		edit.setSelection(text.length());
		return this;
	}
	
	public SecretChatDialog setMessageHint(String text){
		this.edit.setHint(text);
		return this;
	}
	
	public String getEditText(){
		return edit.getText().toString();
	}
	
	public SecretChatDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener) {
		ok.setText(text);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(edit);
				// The dialog is dismissed before the listener runs, so the listener reads the text
				// from a dismissed dialog.
				dialog.dismiss();
				if(listener != null){
					listener.onClick(dialog, v.getId());
				}
			}
		});
		return this;
	}
	
	public SecretChatDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener) {
		cancel.setText(text);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(edit);
				dialog.dismiss();
				if(listener != null){
					listener.onClick(dialog, v.getId());
				}
			}
		});
		return this;
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public SecretChatDialog setPositiveButtonVisable(int visable) {
		ok.setVisibility(visable);
		return this;
	}
	
	public SecretChatDialog setNegativeButtonVisable(int visable) {
		cancel.setVisibility(visable);
		return this;
	}
	
	public SecretChatDialog setButtonVisable(int visable){
		ok.setVisibility(visable);
		cancel.setVisibility(visable);
		return this;
	}

	
	public SecretChatDialog setInputType(int input){
		edit.setInputType(input);
		return this;
	}
}
