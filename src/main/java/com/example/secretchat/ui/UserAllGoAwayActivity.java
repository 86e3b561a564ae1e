/*
 * Shows one person's profile header, built from the Job passed in the launching Intent, above a
 * list filled from a single getAllQiuDaiZou.php request. onCreate fixes the order: views are
 * looked up first, the header is filled and the job field is stored, then the request reads that
 * job's tel, and the action bar is set up last. The response callback swaps the adapter's contents
 * for the returned rows after stamping each row with the publisher's name and head. The Intent's
 * int extra "kind" decides whether the job's own details or the publisher's fill the header.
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
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyShaiCao;
import com.example.secretchat.entity.Publisher;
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

public class UserAllGoAwayActivity extends SwipeBackActivity {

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
	 * Set from the Intent extra "Job" in initValueView; the request and its callback both read it,
	 * so it must be set before getAllQiuDaiZou runs.
	 */
	private Job job;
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
		// Needs both extras and the "Job" entry; a missing one ends in a NullPointerException here
		// or at the next line.
		job = (Job) getIntent().getExtras().get("Job");
		Publisher publisher = job.getPublisher();
		// With no publisher the whole header keeps its layout defaults, yet the list request still
		// goes out using the job's tel.
		if (null != publisher) {

			String headUrl = publisher.getHead();
			// An empty or null head path falls back to the launcher drawable, set as background
			// rather than image source.
			if (headUrl == null || headUrl.isEmpty()) {
				mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				// The stored path is relative: a head of "/h/1.png" loads BASE_URL +
				// "app/h/1.png".
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + headUrl, mHeadIv, cacheImage());
			}
			mNameTv.setText(publisher.getAnonyname());
			// kind 1: show the job's own details instead of the publisher's
			if(getIntent().getExtras().getInt("kind")==1){
				mJobTv.setText(job.getJob());
				mAddressTv.setText(job.getCity());
				mSalaryTv.setText(job.getWage());
				mWorkTimeTv.setText(job.getYears());
			}else{
				mJobTv.setText(publisher.getJob());
				mAddressTv.setText(publisher.getCity());
				mSalaryTv.setText(publisher.getMoney());
				mWorkTimeTv.setText(publisher.getLength());
			}
			List<Skill> skills = job.getPublisher().getSkill();

			// Joins skill names with commas and no trailing comma, e.g. A, B, C gives "A,B,C"; one
			// skill gives just its name.
			if(skills !=null && skills.size() !=0){
			StringBuilder skill = new StringBuilder();
			for (int i = 0; i < skills.size(); i++) {
				skill.append(skills.get(i).getSkill() + "");
				if(i != skills.size() -1){
					skill.append(",");
				}
				
			}
			mDomainTv.setText(skill+"");
			}else{
				// A null or empty skill list shows fixed placeholder text instead of a blank line.
				mDomainTv.setText("暂无技能");
			}
		}
	}

	/**
	 * Must run before initValueView and the request, since both write into the views looked up
	 * here.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.id_user_all_go_away_lv);
		// Starts with no data; rows arrive only through the request's success callback.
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

	/**
	 * Home is shown with an exit icon and a custom view whose title text is fixed.
	 */
	private void setActionBar() {

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_title);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);
		TextView tvTitle = (TextView) mActionBar.getCustomView().findViewById(
				R.id.title_tv);
		tvTitle.setText("个人信息");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home button closes this screen; the result still comes from the superclass.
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
		params.put("tel", job.getTel());
		params.put("time", System.currentTimeMillis());
		// Always asks for page 0 with size 10; nothing here requests further pages.
		params.put("page", 0);
		params.put("size", 10);

		SecretChatRestClient.post("app/my/getAllQiuDaiZou.php", params,
				new SecretChatBaseJsonHttpResponseHandler<MyShaiCao, String>() {

					@Override
					public void onSuccess(JsonRet<MyShaiCao> ret) {

						List<Row> rows = ret.getData().getRows();

						// Replaces rather than appends, so a repeat callback would not duplicate
						// rows.
						if (!mUserAllGoAwayAdapter.isEmpty()) {
							mUserAllGoAwayAdapter.clear();
						}
						// Every row gets the publisher's anonyname and head path from job,
						// overwriting whatever the response carried for them; with no publisher
						// the rows keep their own, as the header keeps its defaults.
						for (int i = 0; job.getPublisher() != null && i < rows.size(); i++) {
							rows.get(i).setName(
									job.getPublisher().getAnonyname());
							rows.get(i).setHead(job.getPublisher().getHead());
						}
						mUserAllGoAwayAdapter.addAll(rows);

					}

					@Override
					public void onFailure(JsonRet<String> ret) {

						// Shows the server's message; appending "" turns a null message into the
						// text "null" instead of failing.
						Toaster.showShort(getApplicationContext(),
								ret.getMessage() + "");
					}

					// These two types tell the base handler how to parse a success body and an
					// error body with Gson.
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
	 * Builds fresh options on each call, caching images in both memory and disk.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

}
