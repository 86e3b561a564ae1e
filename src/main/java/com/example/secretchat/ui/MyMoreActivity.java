/*
 * Shows the "more" menu, whose three rows open the change-password screen, open the about screen,
 * or log out. Logging out takes two steps. logout first posts the phone number and token to the
 * server, and only when that succeeds does HXlogout call the application's logout with a callback.
 * On success, that callback clears the stored user and restarts at the login screen. The back
 * button in the custom action bar closes the screen.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * 我的更多活动
 */
public class MyMoreActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Row views found in initView; onClick tells them apart by view id, so these ids and the ones
	 * in the switch must match.
	 */
	private LinearLayout myAlterPassword;
	private LinearLayout myAbout;
	private LinearLayout myReturnLogin;
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since findViewById looks up views in it.
		setContentView(R.layout.my_more_activity);
		
		initView();
		// initEvent depends on the fields initView fills in; calling it first would dereference
		// null rows.
		initEvent();
		setActionBar();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.id_my_more_alter_password:			//修改密码
			
			Intent alterPasswordIntent = new Intent(this, AlterPasswordActivity.class);
			// CLEAR_TOP reuses an existing password screen in the back stack and drops what is
			// above it; finish then removes this menu, so going back does not land here, unlike
			// the about row.
			alterPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(alterPasswordIntent);
			finish();
			break;

		case R.id.id_my_more_about:				//关于我们
			Intent aboutIntent = new Intent(this, MyMoreAboutActivity.class);
			aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutIntent);
			break;
			
		case R.id.id_my_more_return_login:			//返回登陆
			logout();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 退出登陆
	 */
	private void logout(){
		RequestParams params = new RequestParams();
		// The global user must be set here, since its phone number and token are read with no null
		// check.
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		SecretChatRestClient.post("app/login/logout.php", params, new SecretChatBaseJsonHttpResponseHandler<String, HttpError>(){

			@Override
			public void onSuccess(JsonRet<String> ret) {
				
				// Local sign-out happens only after the server accepts the logout; on failure the
				// user stays signed in and just sees a toast.
				HXlogout();
			}

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				// Appending "" turns a null message into the text "null" instead of passing null
				// to the toaster.
				Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
			}

			@Override
			public Type getRightType() {
				// These two types tell the handler how to parse the success body and the error
				// body.
				return new TypeToken<JsonRet<String>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<HttpError>>(){}.getType();
			}	
		});
	}
	
	private void HXlogout(){
		// The dialog is not dismissed by touches outside it. It is dismissed in the success
		// and error callbacks.
		final ProgressDialog pd = new ProgressDialog(MyMoreActivity.this);
		pd.setMessage("正在退出");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Both callbacks post to runOnUiThread so that the dialog, the global user and the new
		// activity are touched on the main thread.
		SecretChatApplication.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// The in-memory user is cleared and delUser is called on a Dao for this
						// activity.
						SecretChatApplication.sUser = null;
						new Dao( MyMoreActivity.this).delUser();
						Intent intent = new Intent(MyMoreActivity.this, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK replaces the whole task, so Back from the login
						// screen cannot return to signed-in screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
			}

			// Progress updates are ignored; the dialog just spins until success or error.
			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toaster.showShort(getApplicationContext(), "退出失败：" + message);
					}
				});
			}
		});
	}
	private void initEvent() {

		myAlterPassword.setOnClickListener(this);
		myAbout.setOnClickListener(this);
		myReturnLogin.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		myAlterPassword = (LinearLayout) findViewById(R.id.id_my_more_alter_password);
		myAbout = (LinearLayout) findViewById(R.id.id_my_more_about);
		myReturnLogin = (LinearLayout) findViewById(R.id.id_my_more_return_login);
	}
	
	/**
	 * 设置ActionBar
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		// Only the custom view is shown, so the layout's title text and back button replace the
		// default title.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView)mActionBar.getCustomView().findViewById(
				R.id.id_title_tv)).setText("更多");
		mActionBar.getCustomView()
				.findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
