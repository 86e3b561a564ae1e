/*
 * Lets the signed-in user change their password: the new password must be non-empty and typed
 * twice identically, then the old and new passwords are sent through Rsa.getMD5 together with the
 * session's tel, token and role. On success the local user is cleared and the app goes to
 * LoginActivity; touching the page background hides the soft keyboard.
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
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * The lint suppression covers onTouch handling touches without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class AlterPasswordActivity extends SwipeBackActivity implements View.OnClickListener , View.OnTouchListener{

	private Button mSubmitBtn;
	private LinearLayout mWholeLl;
	
	private EditText oldPassWord , newPassWord, newPassWordAgain;
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_password_more);
		
		mSubmitBtn = (Button)findViewById(R.id.id_btn_submit);
		mWholeLl = (LinearLayout)findViewById(R.id.id_ll_whole_alter);
		
		oldPassWord = (EditText)findViewById(R.id.old_password);
		newPassWord = (EditText)findViewById(R.id.new_password);
		newPassWordAgain = (EditText)findViewById(R.id.new_password_again);
		mSubmitBtn.setOnClickListener(this);
		// Touches anywhere on the page background go to onTouch so the keyboard can be dismissed.
		mWholeLl.setOnTouchListener(this);
		setActionBar();
		
	}
	
	
	/**
	 * A custom action bar provides the title and a back button that hides the keyboard before
	 * finishing.
	 */
	private void setActionBar(){
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView tv = (TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv);  
		tv.setText("修改密码");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(v);
				finish();
			
			}
		});
		
		
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_submit:
			/**
			 * 先比对两次密码是否一致然后发送请求进行修改
			 */
			postModifyPassword() ;
			break;

		}
		
	}



	private void postModifyPassword() {
		/**
		 * 请求	app/more/modifyPassword.php
		 * 参数	role	用户角色
				time	时间戳
				token	令牌
				tel	手机号
				oldPswd	旧密码
				newPswd	新密码
		 * */ 
		final String oldPswd = oldPassWord.getText().toString().trim() ;
		final String newPswdFirst = newPassWord.getText().toString().trim() , newPswdSecond = newPassWordAgain.getText().toString().trim() ;
		// Inputs are trimmed, so spaces alone count as empty; on an empty or mismatched new
		// password only the confirmation field is cleared, and the old password is not checked
		// locally.
		if (newPswdFirst.equals("") || !newPswdFirst.equals(newPswdSecond)) {
			newPassWordAgain.setText("");
			Toaster.showShort(getApplicationContext(), "密码为空或者两次密码不相同，请再次输入");
			return;
		} else {
			// Either entry would do here, since both are equal once the check above has passed.
			final String newPswd  = newPswdSecond;
			RequestParams params  = new RequestParams();
			User user = SecretChatApplication.sUser;
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			// Both passwords go through Rsa.getMD5 before being sent.
			params.put("oldPswd", Rsa.getMD5(oldPswd));
			params.put("newPswd", Rsa.getMD5(newPswd));
			SecretChatRestClient.post("app/more/modifyPassword.php", params, new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {

				@Override
				public void onSuccess(JsonRet<String> ret) {
					Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					//注销并切换登录界面
							
							SecretChatApplication.sUser = null;
							Dao mDao = new Dao(AlterPasswordActivity.this);
							mDao.delUser();

							Intent loginIntent = new Intent();
							loginIntent.setClass(getApplicationContext(),
									LoginActivity.class);
							startActivity(loginIntent);
							finish();
					
				}

				@Override
				public void onFailure(JsonRet<HttpError> ret) {
					// The server's message is shown as is, with a null message appearing as
					// "null".
					Toaster.showShort(getApplication(), ret.getMessage()+"");
					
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


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.id_ll_whole_alter:
			// Only ACTION_DOWN hides the keyboard; later events of the same gesture are ignored.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;

			}
			break;
		}
		// Returning false leaves the touch unconsumed so normal view handling continues.
		return false;
	}

	

}
