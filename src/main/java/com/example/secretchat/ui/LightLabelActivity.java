/*
 * Lets the user pick up to six highlight labels for a post and then opens PhotoLablesActivity with
 * the picks. onCreate reads the "flag" extra to choose which endpoint loads the label list, and
 * the response fills allList and rebuilds flowLayout as one Button per label. Labels typed into
 * the add dialog are appended to allList and drawn the same way. Each button has its own
 * MyButtonClickListener, which toggles it in checkedList. The next-menu item sends checkedList and
 * defaultImage to the following screen.
 */
package com.example.secretchat.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.DensityUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.FlowLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LightLabelActivity extends SwipeBackActivity implements MenuItem.OnMenuItemClickListener{
	
	/**
	 * Labels the user has toggled on, in the order they were picked; MyButtonClickListener caps it
	 * at six, and it is sent as the "datas" extra.
	 */
	private List<QiuTemplate> checkedList = new ArrayList<QiuTemplate>(); // 记录选中lables
	/**
	 * Every label currently drawn in flowLayout. A server response replaces the whole list, and
	 * refreshAllWidget clears the views, so labels typed before the response arrives disappear.
	 */
	private List<QiuTemplate> allList = new ArrayList<QiuTemplate>(); // 所有的lables
	private LinearLayout addLable;
	
	/* 动态添加的标签 */
	private FlowLayout flowLayout;
	/**
	 * Character limit for a typed label, enforced in afterTextChanged and matching the number in
	 * the toast text.
	 */
	private final static int MAX_WORDS = 6;
	/**
	 * First non-empty first image URL among the labels drawn so far; it is set once and then
	 * passed on as the "defaultImage" extra.
	 */
	private String defaultImage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_label);
		setActionBar();
		addLable = (LinearLayout) findViewById(R.id.andLable);
		flowLayout = (FlowLayout) findViewById(R.id.showlabels);
		/* 点击添加标签 */
		addLable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert4AddLable();
			}
		});
		
		// getExtras() must be non-null, so the starter has to supply "flag"; 100 loads the Qiu tag
		// list, 10 the Pin list, and any other value leaves the screen empty except for typed
		// labels.
		int flag = getIntent().getExtras().getInt("flag");
		/* 任务调用 */
		if(100 == flag){
			getQiuTemplateTags("app/publish/getQiuTemplateTags.php");
		} else if(10 == flag){
			getQiuTemplateTags("app/publish/getPinTemplateTags.php");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	/**
	 * Alert to add Lable
	 */
	private void alert4AddLable(){
		final EditText inputServer = new EditText(this);
		
		// Trims input that goes past MAX_WORDS by deleting the character just before the cursor,
		// rather than cutting from the end.
		inputServer.addTextChangedListener(new TextWatcher() {  
			private CharSequence temp; // 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = inputServer.getSelectionStart();  
				selectionEnd = inputServer.getSelectionEnd();  
				// Example: with six characters and the cursor at the end, typing a seventh gives
				// selectionStart 7, so delete(6, 7) removes the new character and the cursor is
				// put back at min(7, 6) = 6.
				if (temp.length() > MAX_WORDS) {
					Toaster.showShort(getApplicationContext(),"标签最多可以写6个字"); 
					s.delete(selectionStart -1, selectionEnd);
					int tempSelection = selectionStart;
					inputServer.setText(s);
					// Clamping to the new length keeps setSelection from going past the shortened
					// text after the deletion.
					inputServer.setSelection(Math.min(tempSelection, inputServer.getText().length()));
				}
			}
		});
		
		inputServer.setSingleLine();
		inputServer.setBackgroundColor(getResources().getColor(R.color.edit_dialog_background));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加标签");
		builder.setView(inputServer);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.hideSoftInput(inputServer);
					}
				});

		builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.hideSoftInput(inputServer);
				String input = inputServer.getText().toString();
				// Only an empty string is rejected; a label of spaces is still accepted because
				// the input is not trimmed.
				if (input.isEmpty()) {
					Toaster.showShort(getApplicationContext(),"输入空标签");
				} else {
					QiuTemplate qiuTemplate = new QiuTemplate();
					qiuTemplate.setName(input);
					// The new label is shown unselected and is not sent to the server; it only
					// joins the local list.
					allList.add(qiuTemplate);
					addItem(qiuTemplate);
				}
			}
		});
		builder.create().show();
	}
	
	
	
	/**
	 * Posts the logged-in user's tel, token, current time and role to the given endpoint;
	 * SecretChatApplication.sUser must already be set by login or this throws.
	 */
	private void getQiuTemplateTags(String url) { 
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		
		SecretChatRestClient.post(url, params, new SecretChatBaseJsonHttpResponseHandler<List<QiuTemplate>, HttpError>() {

			@Override
			public void onSuccess(JsonRet<List<QiuTemplate>> ret) {
				// The server list replaces allList entirely, so refreshAllWidget redraws from it.
				allList = ret.getData();
				refreshAllWidget();
			}

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<List<QiuTemplate>>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<HttpError>>(){}.getType();
			}
	   });
	}
	
	
	/**
	 * 把需要的布局资源加载到这个Activity中来。
	 */
	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		// The custom view and home icon are shown; the title text comes from the custom view, not
		// from the default title.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setIcon(R.drawable.ic_exit);
		// 必须先设置一下布局后才会有CustomView 
		mActionBar.setCustomView(R.layout.custom_title_text);
		mActionBar.setHomeButtonEnabled(true);

		TextView name = (TextView) mActionBar.getCustomView().findViewById(R.id.title_tv);
		name.setText("亮点标签");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// title right menu item
		getMenuInflater().inflate(R.menu.next_menu, menu);
		final MenuItem next = menu.findItem(R.id.next_menu);
		next.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	
	/* 标题事件监听 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.next_menu:
			/* 标签不为空 */
			if(checkedList.size() == 0 ){
				Toaster.showShort(getApplicationContext(),"请选择标签"); 
				break;
			}
			/* 下一页 */
			Intent intent = new Intent(this, PhotoLablesActivity.class);
			// checkedList is an ArrayList, so the cast lets it travel as a Serializable extra.
			intent.putExtra("datas", (Serializable)checkedList);
			intent.putExtra("defaultImage", defaultImage);
			startActivity(intent);
			break;
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/*  动态加载 */
	private  void refreshAllWidget() {
		// Clearing first stops a second response from duplicating buttons; addItem then re-adds
		// each label in list order.
		flowLayout.removeAllViews();
		for(QiuTemplate one : allList){
			addItem(one);
		}
	}
	
	/**
	 * add Item
	 */
	private void addItem(QiuTemplate one) {
		
		// Only the first label with a non-empty first image sets defaultImage; later ones are
		// ignored once it is filled.
		if(defaultImage.isEmpty() && one.getImage()!=null && one.getImage().size()>0 && one.getImage().get(0).length() != 0){
			defaultImage = one.getImage().get(0);
		}
		
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT); 
		btpParams.setMargins(dip2px(8), dip2px(8), dip2px(2), 0); // 8 8 2 0
		Button btn = new Button(this);
		btn.setText(one.getName());
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btn.setLayoutParams(btpParams);
		/* 不选中只允许显示 */
		btn.setBackgroundResource(R.drawable.button_labels);
		// Both minimum heights are zeroed so the 10dp vertical padding, not the theme's minimum,
		// sets the button height.
		btn.setMinimumHeight(0);
		btn.setMinHeight(0);
		btn.setPadding(dip2px(8),dip2px(10), dip2px(8), dip2px(10));
		btn.setTextColor(getResources().getColor(R.color.cyan_backdrop));
		btn.setOnClickListener(new MyButtonClickListener(btn, one));
		flowLayout.addView(btn);
	}

	private int dip2px(int dp) {
		return DensityUtils.dip2px(this,dp);
	}
	
	private class MyButtonClickListener implements View.OnClickListener {

		/**
		 * Selection state lives in each listener, so every button toggles independently of the
		 * others.
		 */
		private boolean isChecked = false;
		private Button btn;
		private QiuTemplate one;
		
		public MyButtonClickListener(Button btn,QiuTemplate one) {
			this.btn = btn;
			this.one = one;
		}

		@Override
		public void onClick(View v) {
			
			if (isChecked) {
				isChecked = isChecked ? false : true;
				btn.setBackgroundResource(R.drawable.button_labels);
				btn.setTextColor(getResources().getColor(R.color.cyan_backdrop));
				// The same QiuTemplate instance that was added is removed here, so the matching
				// entry leaves checkedList.
				checkedList.remove(one);
			} else {
				// 选择6个标签
				if(checkedList.size() >= 6){
					Toaster.showShort(getApplicationContext(),"最多可以选择6个标签"); 
					return;
				}
				isChecked = isChecked ? false : true;
				btn.setBackgroundResource(R.drawable.button_lables_change);
				btn.setTextColor(getResources().getColor(R.color.white));
				checkedList.add(one);
			}
		}
	}
}
