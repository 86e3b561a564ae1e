/*
 * Second step of the password reset: it requests an SMS code for the phone number in the intent,
 * checks the entered code with the server, then submits the new password. httpGetCode copies the
 * "tel" extra into phone, starts a 60-second countdown on the code button, and stores the "key"
 * from the server's reply. hhtpVerifyCode sends phone, key and the code. Only when the server
 * accepts the code are the two password fields compared. pswdSubmit then sends the role extra,
 * phone and hashed password, and on success opens LoginActivity. A touch-down on the root layout
 * hides the soft keyboard.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class AlterPasswordFinishActivity extends SwipeBackActivity implements View.OnClickListener ,View.OnTouchListener{
	
   private Button mAlterPasswordGetCodeBtn,mAlterPasswordFinish;
   private EditText mAlterPasswordCodeEt;
   private EditText firstPswd,secondPswd;
   private ActionBar mActionBar;
   
   /**
    * Action id parsed from the getVeriCode.php reply and sent back as "actionid" when checking the
    * code; it stays null until a code reply has been parsed.
    */
   private String key;
   /**
    * Set only in httpGetCode from the intent's "tel" extra and reused by both the code check and
    * the reset request.
    */
   private String phone;
   private LinearLayout mWholeLl;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.alter_password_second);
	   mAlterPasswordFinish = (Button) findViewById(R.id.id_alter_password_finish);
	   mAlterPasswordFinish.setOnClickListener(this);
	   mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_alter);
	   mWholeLl.setOnTouchListener(this);
	   mAlterPasswordGetCodeBtn = (Button) findViewById(R.id.id_alter_password_get_code);
	   mAlterPasswordGetCodeBtn.setOnClickListener(this);
	   mAlterPasswordCodeEt = (EditText) findViewById(R.id.id_alter_password_code_et);
	   firstPswd = (EditText) findViewById(R.id.id_alter_password_first);
	   secondPswd = (EditText) findViewById(R.id.id_alter_password_second);
	   setActionBar();
   }
   
   @Override
   public void onClick(View v) {
   	switch (v.getId()) {
   	 case R.id.id_alter_password_get_code:
   		httpGetCode();
   		 break;
   	case R.id.id_alter_password_finish:
   		hhtpVerifyCode();
   		break;
		}
   }
   
   /**
    *  验证验证码
    */
   private void hhtpVerifyCode(){
	   RequestParams params = new RequestParams();
	   // Trimmed so that input made only of whitespace counts as empty and gets the "enter code"
	   // toast instead of a request.
	   String code = mAlterPasswordCodeEt.getText().toString().trim();
	   if (code.equals("")) {
		Toaster.showShort(getApplicationContext(), "请输入验证码");
	   }else {
		   // The server checks the code together with the phone and the action id from the code
		   // request.
		   params.put("tel", phone);
		   params.put("actionid", key);
		   params.put("code", code);
		   SecretChatRestClient.post("app/login/checkVeriCode.php", params, 
				   new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {
			

			@Override
			public void onSuccess(JsonRet<String> ret) {
				// The password fields are read only after the server accepts the code, so empty or
				// mismatched passwords are reported after a successful code check.
				String firstAlterPswd = firstPswd.getText().toString().trim();
				String secondAlterPswd = secondPswd.getText().toString().trim();
				if (firstAlterPswd == null || secondAlterPswd == null || ("").equals(firstAlterPswd) || ("").equals(secondAlterPswd)) {
					Toaster.showShort(getApplicationContext(), "请输入密码");
				}else if (!firstAlterPswd.equals(secondAlterPswd)){
					Toaster.showShort(getApplicationContext(), "两次输入的密码不一致");
				}else {
					// At this point both fields are equal, so submitting the second one is the
					// same as submitting the first.
					pswdSubmit(secondAlterPswd);
				}
			}
			
			

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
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
   
   /**
    * 修改密码
    * @param surePswd 
    */
   private void pswdSubmit(String surePswd) {
	   // Role is the int extra put by AlterPasswordFirstActivity: 1 for the company button, 0 for
	   // the personal one.
	   int role = getIntent().getExtras().getInt("role");
	   RequestParams params = new RequestParams();
	   params.put("role", role);
	   params.put("tel", phone);
	   // The new password is passed through Rsa.getMD5 before being sent, so the plain text never
	   // goes into the request.
	   params.put("newPswd", Rsa.getMD5(surePswd));
	   SecretChatRestClient.post("app/more/resetPassword.php", params,
			    new SecretChatBaseJsonHttpResponseHandler<String, String>() {
    	@Override
	    public void onSuccess(JsonRet<String> ret) {
    		Toaster.showShort(getApplicationContext(), "修改成功");
    		// On success the login screen is opened and this screen finishes, so back does not
    		// return to the reset form.
    		Intent intent = new Intent(AlterPasswordFinishActivity.this,LoginActivity.class);
    		startActivity(intent);
    		finish();
	     }
	    
	    @Override
	    public void onFailure(JsonRet<String> ret) {
		  Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
	    }
	
	    @Override
	    public Type getRightType() {
	      return new TypeToken<JsonRet<String>>() {
		}.getType();
	    }
	
	   @Override
	   public Type getErrorType() {
		 return new TypeToken<JsonRet<String>>() {
		 }.getType();
	   }
     });

   }
   
   /**
    *  获取验证码
    */
   private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			mAlterPasswordGetCodeBtn.setText(millisUntilFinished/1000 + "秒重试");
			mAlterPasswordGetCodeBtn.setClickable(false);
			mAlterPasswordGetCodeBtn.setEnabled(false);
		}
		@Override
		public void onFinish() {
			mAlterPasswordGetCodeBtn.setClickable(true);
			mAlterPasswordGetCodeBtn.setEnabled(true);
			mAlterPasswordGetCodeBtn.setText("获取验证码");
		}
	};
   private void httpGetCode() {
		RequestParams params = new RequestParams();
		phone = getIntent().getExtras().getString("tel");
		params.put("tel", phone);
		// The countdown starts before the request is sent, so the button locks even if the request
		// later fails.
		timer.start();
		SecretChatRestClient.post("app/login/getVeriCode.php", params,
				new BaseJsonHttpResponseHandler<Object>() {
					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						JSONObject json = new JSONObject(rawJsonData);
						key = json.getString("key");
						return key;
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
						// A toast is shown only when the failure carries a throwable.
						if(throwable!=null)
							Toaster.showShort(getApplicationContext(), throwable.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						Toaster.showShort(getApplicationContext(),"");
					}
				});
	}
   
   /**
    * 设置ActionBar
    */
   private void setActionBar() {
	    // Replaces the action bar with a custom view holding a title and a back button. The back
	    // button hides the keyboard before finishing.
	    mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv)).setText("忘记密码");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(v);
				finish();
			}
		});
	}
   
   /**
    * Hides the keyboard on a touch-down anywhere on the root layout. It returns false so the touch
    * is not consumed and normal handling continues.
    */
   @Override
   public boolean onTouch(View v, MotionEvent event) {
   	  if (v.getId() == R.id.id_ll_whole_alter) {
   		  switch (event.getAction()) {
   		    case MotionEvent.ACTION_DOWN:
   		    	Utils.hideSoftInput(v);
   			break;
   		}
   	  }
   	  return false;
   }
}
