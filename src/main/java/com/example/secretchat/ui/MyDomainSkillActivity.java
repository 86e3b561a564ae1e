/*
 * Lists the user's domain skills and opens an editor for them. onCreate wires the views, list
 * animation, click listener and action bar. onResume fetches the skill list from the server every
 * time the screen comes to the front, including on return from the editor. Each successful
 * response replaces the adapter contents and rebuilds skills, the list of skill strings passed to
 * the editor when the skill row is tapped.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.DomainAdapter;
import com.example.secretchat.entity.Domain;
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
import java.util.ArrayList;
import java.util.List;

public class MyDomainSkillActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Request code for the editor, 10000.
	 */
	private static final int SKILL_CODE = 1000 * 10;

	private LinearLayout myDomainSkill;
	private ExpandableHeightListView mDomainLv;
	private ActionBar mActionBar;

	private DomainAdapter mDomainAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_domain_skill_activity);

		// initView must run first, because initAnimation and initEvent use the views it looks up.
		initView();
		initAnimation();
		initEvent();

		setActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume makes changes made in the editor appear when this screen
		// returns.
		httpGetSkill();
	}

	private void httpGetSkill() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		SecretChatRestClient
				.post("app/info/getSkill.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<List<Domain>, HttpError>() {
							@Override
							public void onSuccess(JsonRet<List<Domain>> ret) {
								List<Domain> domains = ret.getData();
								// Clearing before addAll makes repeated resumes replace the list
								// rather than append to it.
								if (!mDomainAdapter.isEmpty()) {
									mDomainAdapter.clear();
								}
								mDomainAdapter.addAll(domains);
								// Rebuilt from the adapter's contents in list order, one string
								// per domain.
								skills = new ArrayList<String>();
								for (Domain d : mDomainAdapter.getList()) {
									skills.add(d.getSkill());
								}
							}

							@Override
							public void onFailure(JsonRet<HttpError> ret) {
								Toaster.showShort(getApplicationContext(), ret
										.getMessage() + "");
							};

							@Override
							public Type getRightType() {
								return new TypeToken<JsonRet<List<Domain>>>() {
								}.getType();
							}

							@Override
							public Type getErrorType() {
								return new TypeToken<JsonRet<HttpError>>() {
								}.getType();
							}
						});
	}

	/**
	 * Null until the first successful skill response, so a tap on the skill row before then sends
	 * a null extra.
	 */
	private ArrayList<String> skills = null;

	@Override
	public void onClick(View v) {
		// The activity is the click listener for both the action bar's back button and the skill
		// row, so both are dispatched here by view id.
		switch (v.getId()) {
		case R.id.id_rollback_ib:
			finish();
			break;
		case R.id.id_my_domain_skill:
			Intent editIntent = new Intent(this, MyDomainSkillEditActivity.class);
			editIntent.putStringArrayListExtra("skills", skills);
			startActivityForResult(editIntent, SKILL_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == -1) {
			data.getExtras();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.list_view_zoom_in));
		// Children run the zoom-in animation one after another in list order.
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mDomainLv.setLayoutAnimation(lac);
		mDomainLv.startLayoutAnimation();
	}

	private void initEvent() {
		myDomainSkill.setOnClickListener(this);
	}

	private void initView() {
		myDomainSkill = (LinearLayout) findViewById(R.id.id_my_domain_skill);
		mDomainLv = (ExpandableHeightListView) findViewById(R.id.id_domain_list_lv);
		mDomainLv.setExpanded(true);
		// Starts without a list; the content arrives from httpGetSkill in onResume.
		mDomainAdapter = new DomainAdapter(this, null);
		mDomainLv.setAdapter(mDomainAdapter);
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView tv_title = (TextView) mActionBar.getCustomView()
				.findViewById(R.id.id_title_tv);
		tv_title.setText("专业技能");

		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(this);
	}
}
