/*
 * Lists the signed-in user's work experiences and opens MyWorkExperienceEditActivity to add one.
 * onResume posts to app/info/getWorkExperience.php on every return to the foreground and replaces
 * the adapter's contents with the reply, so an entry saved on the edit screen appears on return.
 * onCreate must call initView first, because initAnimation and initEvent use the list, adapter and
 * row it assigns; setActionBar then wires the custom back button to the shared onClick.
 */
package com.example.secretchat.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.ExperienceAdapter;
import com.example.secretchat.entity.Experience;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的工作经历界面
 */
public class MyWorkExperienceActivity extends SwipeBackActivity implements View.OnClickListener{
	private LinearLayout myWorkExperience;
	/**
	 * Request code passed to startActivityForResult when opening the edit screen.
	 */
	private static final int EDIT_CODE = 10000;
	private ExpandableHeightListView mExperienceLv;//工作经历页面listview
	private ActionBar mActionBar;
	private ExperienceAdapter mExperienceAdapter;//工作经历页面适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_work_experience_activity);
		initView();
		initAnimation();
		initEvent();
		setActionBar();
	}
	@Override
	protected void onResume() {
		super.onResume();
		httpGetJob();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_rollback_ib:
			finish();
			break;
		//增加工作经历
		case R.id.id_my_work_experience:	
			ProgressDialog progressLoading = ProgressDialog.show(this, getResources().getString(R.string.load), getResources().getString(R.string.loading));
			Intent editIntent = new Intent(this,MyWorkExperienceEditActivity.class);
			startActivityForResult(editIntent, EDIT_CODE);
			progressLoading.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			Bundle b = data.getExtras();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 拉取此用户的工作经历数据
	 */
	private void httpGetJob() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		
		SecretChatRestClient.post("app/info/getWorkExperience.php", params,new SecretChatBaseJsonHttpResponseHandler<List<Experience>, HttpError>() {

			@Override
			public void onSuccess(JsonRet<List<Experience>> ret) {
				List<Experience> experiences = ret.getData();
				// Clearing first makes each reload replace the rows instead of appending to them,
				// which would otherwise duplicate every entry.
				if(!mExperienceAdapter.isEmpty()){
					mExperienceAdapter.clear();
				}
				mExperienceAdapter.addAll(experiences);
				
			}

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
			}

			@Override
			public Type getRightType() {
				// The anonymous TypeToken subclass keeps the generic type, so Gson can parse the
				// body as JsonRet<List<Experience>>.
				return new TypeToken<JsonRet<List<Experience>>>() {}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<HttpError>>() {}.getType();
			}
		});
	}
	
	
	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.list_view_zoom_in);
		LayoutAnimationController controller = new LayoutAnimationController(zoomIn);
		// ORDER_NORMAL zooms rows in one after another from the top.
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		
		mExperienceLv.setLayoutAnimation(controller);
		mExperienceLv.startLayoutAnimation();
		
	}
	
	private void initEvent() {
		myWorkExperience.setOnClickListener(this);
	}
	
	private void initView() {
		myWorkExperience = (LinearLayout) findViewById(R.id.id_my_work_experience);	
		mExperienceLv = (ExpandableHeightListView) findViewById(R.id.id_experience_list_lv);
		mExperienceLv.setExpanded(true);
		// Starts with no data; rows arrive from httpGetJob in onResume.
		mExperienceAdapter = new ExperienceAdapter(this, null);
		mExperienceLv.setAdapter(mExperienceAdapter);
	}
	
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView mTextView = (TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv);
		mTextView.setText("工作经历");
		// The back button shares onClick, where id_rollback_ib finishes the activity.
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(this);
	}
}
