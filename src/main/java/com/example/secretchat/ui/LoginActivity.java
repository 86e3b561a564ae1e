/*
 * Logs a user in with phone number and password, then signs in to the chat SDK with the same
 * credentials before opening MainActivity. httpLogin validates the fields, hashes the password and
 * posts it to the login endpoint. On success it stores the token and calls login, which shows a
 * progress dialog and runs the chat SDK login. That login's callback saves the user to both local
 * databases and to preferences, loads chat groups, conversations and two fixed contact entries,
 * and then finishes this screen. progressShow, shared with the dialog's cancel listener, makes a
 * cancelled login drop its later callback.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.ui.chat.utils.CommonUtils;
import com.example.secretchat.ui.db.UserDao;
import com.example.secretchat.utils.BitmapUtils;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private Button mLoginMain;
	private TextView mLoginAlterPassword;
	private ImageView mPeadPortrait;
	private EditText mPhoneEt,mPasswordEt;
	private LinearLayout mWholeLl;

	/**
	 * Hold the trimmed phone number and the MD5 of the password from the last httpLogin; login
	 * reuses both for the chat SDK and saves them to preferences.
	 */
	private String mPhone, mPassword;

	/**
	 * Time of the last back press that only showed the exit hint; onBackPressed uses it for the
	 * two-second exit window.
	 */
	private long mLastExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		setActionBar();
		initView();
		initIcon();
		initEvent();
		// Any edit to the phone number clears the password field, so a password is never kept for
		// a different number.
		mPhoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPasswordEt.setText(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Prefills the phone field with the stored user name; this runs after the watcher is
		// attached, so it also clears the password field.
		if (SecretChatApplication.getInstance().getUserName() != null) {
			mPhoneEt.setText(SecretChatApplication.getInstance().getUserName());
		}
	}

	private void initIcon() {
		Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_photo_resume_default);
		// The default avatar is cropped to a round bitmap before it is shown in the head portrait
		// view.
		rawBitmap = BitmapUtils.toRoundBitmap(rawBitmap);
		mPeadPortrait.setImageBitmap(rawBitmap);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_login_register:
			Intent registerIntent = new Intent(this, RegisterChooseActivity.class);
			startActivity(registerIntent);
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			break;
		case R.id.id_login_main:
			httpLogin();
			break;
		case R.id.id_login_alter_password:
			Intent alterPasswordIntent = new Intent(this, AlterPasswordFirstActivity.class);
			alterPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(alterPasswordIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络登录
	 */
	private synchronized void httpLogin() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		mPhone = mPhoneEt.getText().toString().trim();
		if (mPhone.isEmpty()) {
			Toaster.showShort(getApplication(), "手机号不能为空");
			return;
		}
		// Requires exactly eleven digits, with "1" first and 3 to 9 second; "13800000000" passes,
		// while "12800000000" and a ten-digit number fail.
		if (!mPhone.matches("^[1][3-9]\\d{9}$")) {
			Toaster.showShort(getApplication(), "请填写正确的手机号");
			return;
		}
		mPassword = mPasswordEt.getText().toString().trim();
		if (mPassword.isEmpty()) {
			Toaster.showShort(getApplication(), "密码不能为空");
			return;
		}
		// Only the MD5 hash is sent and stored; from here on mPassword holds the hash, not the
		// typed text.
		mPassword = Rsa.getMD5(mPassword);
		RequestParams params = new RequestParams();
		params.put("tel", mPhone);
		params.put("password", mPassword);
		SecretChatRestClient.post("app/login/login.php", params, new SecretChatBaseJsonHttpResponseHandler<User, String>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JsonRet<User> ret) {
				// The token is kept in memory and in preferences before the chat login starts, so
				// it exists even if that second step fails.
				SecretChatApplication.TOKEN = ret.getData().getToken();
				SPUtils.put(getApplicationContext(), "TOKEN", ret.getData().getToken()+"");
				login(ret);
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				Toaster.showShort(getApplication(), ret.getMessage()+"");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<User>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
	   });
	}

	private void initEvent() {
		mWholeLl.setOnTouchListener(this);
		mLoginMain.setOnClickListener(this);
		mLoginAlterPassword.setOnClickListener(this);
		mPhoneEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPhoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the keyboard's default "next" action move focus to the
				// password field.
				return false;
			}
		});
		mPasswordEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's done key submits the form the same way the login button does.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					httpLogin();
				}
				return false;
			}
		});
	}

	private void initView() {
		mLoginMain = (Button) findViewById(R.id.id_login_main);
		mLoginAlterPassword = (TextView) findViewById(R.id.id_login_alter_password);
		mPeadPortrait = (ImageView) findViewById(R.id.id_login_head_portrait);
		mPhoneEt = (EditText) findViewById(R.id.id_login_et_phone);
		mPasswordEt = (EditText) findViewById(R.id.id_login_et_password);
		mWholeLl = (LinearLayout) findViewById(R.id.id_ll_login);
	}

	/**
	 * 设置自定义标题栏
	 */
	public void setActionBar() {
		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar);
		((TextView) actionbar.findViewById(R.id.id_login_title)).setText("登录");
		((TextView) actionbar.findViewById(R.id.id_login_register)).setOnClickListener(this);
	}
	

	@Override
	public void onBackPressed() {
		// Open fragments are popped first; the exit timing only applies once the back stack is
		// empty.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			super.onBackPressed();	
		}else if ((System.currentTimeMillis() - mLastExitTime) > 2000) {
			Toaster.showShort(getApplicationContext(), "再按一次退出程序");
			mLastExitTime = System.currentTimeMillis();
		} else {
			super.back(getCurrentFocus());
			super.onBackPressed();
		}
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.id_ll_login:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下软件盘隐藏
				Utils.hideSoftInput(v);
				break;
			}
			break;
		}
		// Returning false lets the touch continue to the views underneath after the keyboard is
		// hidden.
		return false;
	}
	
	
	/**
	 * 调用环信 SDK 登陆方法登陆聊天服务器
	 */
	public void login(final JsonRet<User> ret) {
		// Set before the SDK call; the dialog's cancel listener clears it, and both callbacks
		// return early when it is false.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		final long start = System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(mPhone, mPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (!progressShow) {
					return;
				}
				
				/* 环信用户信息写入数据库 */
				User user = ret.getData();
				UserDao dao = new UserDao(getApplicationContext());
				dao.add(user); 
				Dao mDao = new Dao(getApplication());
				mDao.saveUser(user);
				mDao.release();
				
				SecretChatApplication.sUser = user;
				SecretChatApplication.getInstance().setUserName(mPhone);
				SecretChatApplication.getInstance().setPassword(mPassword);
				SPUtils.put(getApplicationContext(), "USER_NAME", mPhone+"");
				// The hashed password is stored, matching what was sent to the chat SDK.
				SPUtils.put(getApplicationContext(), "PASS_WORD", mPassword+"");
				
				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					// ** manually load all local groups and
					// conversations in case we are auto login
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 加载联系人环信数据库
					 initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							SecretChatApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(SecretChatApplication.currentUserNick.trim());
				// A failed nick update is only logged and does not stop the login.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				// The dialog is dismissed only while this activity is still alive and showing it,
				// so a finishing activity is not touched.
				if (!LoginActivity.this.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				// 进入主页面
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				
				// Finishing removes the login screen, so back from MainActivity does not return
				// here.
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// A cancelled dialog means the user gave up, so a late error is ignored instead of
				// shown.
				if (!progressShow) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	/**
	 * Shared between login, its SDK callback and the dialog's cancel listener.
	 */
	private boolean progressShow;
	

	/**
	 * 加载联系人(环信  )
	 */
	private void initializeContacts() {
		// Builds the two fixed list entries, new-friend requests and group chats, keyed by
		// username, and sets them as the whole contact list in memory and in the chat database.
		Map<String, com.example.secretchat.ui.chat.entity.User> userlist = new HashMap<String, com.example.secretchat.ui.chat.entity.User>();
		// 添加user"申请与通知"
		com.example.secretchat.ui.chat.entity.User newFriends = new com.example.secretchat.ui.chat.entity.User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		com.example.secretchat.ui.chat.entity.User groupUser = new com.example.secretchat.ui.chat.entity.User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		SecretChatApplication.getInstance().setContactList(userlist);
		// 存入db
		com.example.secretchat.ui.chat.db.UserDao dao = new com.example.secretchat.ui.chat.db.UserDao(LoginActivity.this);
		List<com.example.secretchat.ui.chat.entity.User> users = new ArrayList<com.example.secretchat.ui.chat.entity.User>(userlist.values());
		dao.saveContactList(users);
	}

}
