/*
 * Shows a person's profile, taken from the Commiter in the launching Intent, above a list fetched
 * once from getAllQiuDaiZou.php. onCreate looks up the views, fills the header and stores the
 * commiter, then posts the request with the commiter's tel, and finally sets up the action bar. On
 * success the adapter's contents are replaced by the returned rows, each stamped with the
 * commiter's anonyname and head. Unlike the Job-based screen on the same layout, the header always
 * uses the commiter's own fields and has no choice by kind.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.UserAllGoAwayAdapter;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyShaiCao;
import com.example.secretchat.entity.Row;
import com.example.secretchat.entity.Skill;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.RoundAngleImageView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

public class UserCommentAllGoAwayActivity extends SwipeBackActivity {

	private ActionBar mActionBar;
	private UserAllGoAwayAdapter mUserAllGoAwayAdapter;
	private ListView mListView;

	private RoundAngleImageView mHeadIv;
	private TextView mNameTv;
	private TextView mJobTv;
	private TextView mAddressTv;
	private TextView mSalaryTv;
	private TextView mWorkTimeTv;
	private TextView mDomainTv;
	/**
	 * Set in initValueView from the "commiter" extra; the request and its callback both read it
	 * afterwards.
	 */
	private Commiter commiter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_all_goaway);
		initView();
		initValueView();
		getAllQiuDaiZou();
		setActionBar();
	}

	@SuppressLint("NewApi")
	private void initValueView() {

		// Needs the "commiter" extra; if it is absent, this line or the next throws a
		// NullPointerException.
		commiter = (Commiter) getIntent().getExtras().get("commiter");
		String headUrl = commiter.getHead();
		// A null or empty head path shows the launcher drawable as background instead of loading a
		// remote image.
		if (headUrl == null || headUrl.isEmpty()) {
			mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + headUrl, mHeadIv, cacheImage());
		}
		mNameTv.setText(commiter.getAnonyname());
		mJobTv.setText(commiter.getJob());
		mAddressTv.setText(commiter.getCity());
		mSalaryTv.setText(commiter.getMoney());
		mWorkTimeTv.setText(commiter.getLength());
		// Skill formatting is left to Skill.getSKillString, so this screen does no joining of its
		// own.
		mDomainTv.setText(Skill.getSKillString(commiter.getSkill()));
	}

	/**
	 * Must run before initValueView, which writes into these views.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.id_user_all_go_away_lv);
		mUserAllGoAwayAdapter = new UserAllGoAwayAdapter(this, null);
		mListView.setAdapter(mUserAllGoAwayAdapter);

		mHeadIv = (RoundAngleImageView) findViewById(R.id.id_user_all_head_ri);
		mNameTv = (TextView) findViewById(R.id.id_user_all_name_tv);
		mJobTv = (TextView) findViewById(R.id.id_user_all_job_tv);
		mAddressTv = (TextView) findViewById(R.id.id_user_all_address_tv);
		mSalaryTv = (TextView) findViewById(R.id.id_user_all_salary_tv);
		mWorkTimeTv = (TextView) findViewById(R.id.id_user_all_worktime_tv);
		mDomainTv = (TextView) findViewById(R.id.id_user_all_domain_tv);

	}

	private void setActionBar() {

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_title);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);
		TextView tvTitle = (TextView) mActionBar.getCustomView().findViewById(
				R.id.title_tv);
		// The title text is fixed; the exit icon stands for home.
		tvTitle.setText("个人信息");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Home closes the screen, and the superclass result is still returned.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getAllQiuDaiZou() {

		RequestParams params = new RequestParams();
		params.put("tel", commiter.getTel());
		params.put("time", System.currentTimeMillis());
		params.put("page", 0);
		// Always page 0 with size 10, and nothing here loads later pages.
		params.put("size", 10);

		SecretChatRestClient.post("app/my/getAllQiuDaiZou.php", params,
				new SecretChatBaseJsonHttpResponseHandler<MyShaiCao, String>() {

					@Override
					public void onSuccess(JsonRet<MyShaiCao> ret) {

						List<Row> rows = ret.getData().getRows();

						// Replaces the old contents so a second response does not append
						// duplicates.
						if (!mUserAllGoAwayAdapter.isEmpty()) {
							mUserAllGoAwayAdapter.clear();
						}
						// Each row is given the commiter's anonyname and head, overwriting the
						// response values, so the list shows this person on every row.
						for (int i = 0; i < rows.size(); i++) {
							rows.get(i).setName(commiter.getAnonyname());
							rows.get(i).setHead(commiter.getHead());
						}
						mUserAllGoAwayAdapter.addAll(rows);

					}

					@Override
					public void onFailure(JsonRet<String> ret) {

						// Shows the server message; a null message becomes the text "null".
						Toaster.showShort(getApplicationContext(),
								ret.getMessage() + "");
					}

					// Gives the base handler the Gson types for success and error bodies.
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<MyShaiCao>>() {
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
	 * Builds new options on each call with memory and disk caching.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

}
