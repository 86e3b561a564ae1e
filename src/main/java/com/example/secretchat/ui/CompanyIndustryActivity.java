/*
 * Edits the company's "about" text and submits it. The text passed in through the "about" intent
 * extra fills the field. A watcher shows the count against a 140-character limit and trims input
 * that goes over it. The submit action posts the text with the user's credentials, and touching
 * the background or either action-bar button hides the soft keyboard.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class CompanyIndustryActivity extends ActionBarActivity implements View.OnClickListener,View.OnTouchListener{

	private EditText edit = null;
	private TextView words = null;
	private LinearLayout wholeView;
	
	/**
	 * Checked against the text captured in beforeTextChanged and shown in the counter as "n/140".
	 */
	private final static int MAX_NUM = 140;//设定字符上限数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBar();
		setContentView(R.layout.company_industry);
		initView();
	}
	
	private void setActionBar(){
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.company_setting_actionbar);
		TextView tv = (TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv);
		tv.setText("企业简介");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_sumbit_tv).setOnClickListener(this);
	}
	private void initView() {
		wholeView = (LinearLayout) findViewById(R.id.id_ll_company_industy);
		wholeView.setOnTouchListener(this);
		edit = (EditText) findViewById(R.id.company_industry_edittext);
		
		// The starting activity must supply an "about" string extra; an empty string leaves the
		// field unfilled.
		Bundle bundle = this.getIntent().getExtras();
		String about = bundle.getString("about");
		if(!about.equals("")){
			edit.setText(about);
		}
		
		words = (TextView) findViewById(R.id.company_industry_words);
		edit.addTextChangedListener(new TextWatcher()
		{
			
			// Holds the text as it was before each change; afterTextChanged uses its length to
			// decide whether the limit was passed.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole field, not only the change, e.g. 12 characters shows "12/140".
				int num = edit.getText().toString().length();
				words.setText(num + "/" + MAX_NUM);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				selectionStart = edit.getSelectionStart();  
		        selectionEnd = edit.getSelectionEnd();  
				// Over the limit, the character just before the cursor is removed and the cursor
				// is put back there, e.g. 141 characters with the cursor at 141 becomes
				// delete(140, 141) and the cursor at 140. Several characters over, the delete
				// runs this again for each (which sets the fields anew), so the cursor is kept
				// first and the text may end up shorter than it.
				if(temp.length()>MAX_NUM){
					Toaster.showShort(getApplicationContext(), "超出字数限制");
					int tempSelection = selectionStart;  
					s.delete(selectionStart-1, selectionEnd);  
					edit.setText(s);  
					// Clamped to the text's length, since setSelection past the end throws
					// IndexOutOfBoundsException.
					edit.setSelection(Math.min(tempSelection-1, edit.length()));//光标停在删除处  
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.id_rollback_ib:
				Utils.hideSoftInput(v);
				finish();
				break;
			case R.id.id_sumbit_tv:
				Utils.hideSoftInput(v);
				sumbit();
				break;		
			default:
				break;
		}
	}
	/**
	 * Sends the field's full text, even when empty, along with tel, token, role and the current
	 * time in milliseconds. The server's message is shown on success and on failure alike, and the
	 * screen stays open.
	 */
	private void sumbit(){
		String input = edit.getText().toString();
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role",user.getRole());
		params.put("about", input);
		SecretChatRestClient.post("app/info/updateCompanyAbout.php", params, 
				  new SecretChatBaseJsonHttpResponseHandler<String,HttpError>()
				  {
	
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					}
	
					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					}
					
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>(){}.getType();
					}
					
					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>(){}.getType();
					}
					
				  });
	}
	/**
	 * Hides the keyboard on a touch-down on the background layout. Returning false leaves the
	 * event unconsumed, so the layout's other touch handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.id_ll_company_industy:
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					Utils.hideSoftInput(v);
					break;
			}
		}
		return false;
	}
}
