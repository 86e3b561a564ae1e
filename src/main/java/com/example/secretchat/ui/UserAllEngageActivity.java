/*
 * Shows a publisher header taken from the passed Job and a list of posts fetched for that job's
 * tel. The header shows either the job's own details or the publisher's job and city. Before the
 * list rows replace the adapter's contents, the publisher's name, username and logo are copied
 * onto them.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.UserAllEngageAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JobList;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Publisher;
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

/**
 * Shows a 聘 publisher's company header above a list fetched from getAllPin.php for the job's
 * tel. It expects a "Job" extra and, optionally, an int "kind".
 */
public class UserAllEngageActivity extends SwipeBackActivity {

	private ActionBar mActionBar;
	private UserAllEngageAdapter mUserAllEngageAdapter;
	private ListView mListView;

	private RoundAngleImageView mHeadIv;
	private TextView mCompanyTv;
	private TextView mJobTv;
	private TextView mNameTv;
	private TextView mDomainTv;
	private TextView mAddressTv;
	private TextView mSalaryTv;
	private TextView mWorkTimeTv;
	private TextView mSizeTv;

	private Job job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_all_engage);
		// The order matters: initView finds the views that initValueView writes to, and getAllPin
		// reads the job field that initValueView sets.
		initView();
		initValueView();
		getAllPin();
		setActionBar();
	}

	@SuppressLint("NewApi")
	private void initValueView() {
		// The intent must carry a Job extra; the header and the request in getAllPin both read
		// this field.
		job = (Job) getIntent().getExtras().get("Job");
		Publisher publisher = job.getPublisher();
		// With no publisher the header keeps its layout defaults, but the list is still requested.
		if (null != publisher) {
			String headUrl = publisher.getLogo();
			// A null or empty logo shows the launcher icon as the background. Otherwise the image
			// is loaded from BASE_URL + "app" + path, cached in memory and on disk.
			if (headUrl == null || headUrl.isEmpty()) {
				mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + headUrl, mHeadIv, cacheImage());
			}
			mCompanyTv.setText(publisher.getName());
			mJobTv.setText(publisher.getIndustry());
			mNameTv.setText(publisher.getUsername());
			// kind 1: show the job's own details instead of the publisher's
			if (getIntent().getExtras().getInt("kind") == 1) {
				mDomainTv.setText(job.getJob());
				mAddressTv.setText(job.getCity());
				mSalaryTv.setText(job.getWage());
				mWorkTimeTv.setText(job.getYears());
				mSizeTv.setText(job.getCompanysize());
			} else {
				mDomainTv.setText(publisher.getJob());
				mAddressTv.setText(publisher.getCity());
				// A company has no salary, years or size of its own, as on UserCommentAllEngageActivity.
				mSalaryTv.setVisibility(View.INVISIBLE);
				mWorkTimeTv.setVisibility(View.GONE);
				mSizeTv.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.id_user_all_engage_lv);
		mUserAllEngageAdapter = new UserAllEngageAdapter(this, null);
		mListView.setAdapter(mUserAllEngageAdapter);

		mHeadIv = (RoundAngleImageView) findViewById(R.id.id_user_all_engage_head_ri);
		mCompanyTv = (TextView) findViewById(R.id.id_user_engage_company_tv);
		mJobTv = (TextView) findViewById(R.id.id_user_engage_job_tv);
		mNameTv = (TextView) findViewById(R.id.id_user_engage_name_tv);
		mDomainTv = (TextView) findViewById(R.id.id_user_all_engage_domain_tv);
		mAddressTv = (TextView) findViewById(R.id.id_user_all_engage_address_tv);
		mSalaryTv = (TextView) findViewById(R.id.id_user_all_engage_salary_tv);
		mWorkTimeTv = (TextView) findViewById(R.id.id_user_all_engage_worktime_tv);
		mSizeTv = (TextView) findViewById(R.id.id_user_all_engage_size_tv);
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		// The title is a custom view, so the text is set on title_tv inside it rather than through
		// setTitle; the home icon becomes ic_exit.
		mActionBar.setCustomView(R.layout.actionbar_layout_title);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);
		TextView tvTitle = (TextView) mActionBar.getCustomView().findViewById(
				R.id.title_tv);
		tvTitle.setText("企业信息");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes the screen, and the item is still passed on to super.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests only page 0 with size 10, like the other "all posts of a user" screens.
	 */
	private void getAllPin() {
		RequestParams params = new RequestParams();
		params.put("tel", job.getTel());
		// Only the first page of ten is asked for, and nothing here requests later pages.
		params.put("time", System.currentTimeMillis());
		params.put("page", 0);
		params.put("size", 10);

		SecretChatRestClient.post("app/my/getAllPin.php", params,
				new SecretChatBaseJsonHttpResponseHandler<JobList, String>() {

					@Override
					public void onSuccess(JsonRet<JobList> ret) {
						List<Job> jobs = ret.getData().getJobs();
						// Clearing before addAll makes each response replace the list instead of
						// appending to it.
						if (!mUserAllEngageAdapter.isEmpty()) {
							mUserAllEngageAdapter.clear();
						}
						// Each row shows the publisher's company name, contact and logo.
						Publisher publisher = job.getPublisher();
						// The server's jobs are changed in place. Without a publisher, the rows
						// keep whatever name, username and logo the server sent.
						if (publisher != null) {
							for (int i = 0; i < jobs.size(); i++) {
								jobs.get(i).setName(publisher.getName());
								jobs.get(i).setUsername(publisher.getUsername());
								jobs.get(i).setLogo(publisher.getLogo());
							}
						}
						mUserAllEngageAdapter.addAll(jobs);
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// Appending "" turns a null message into the text "null" rather than
						// passing null to the toast.
						Toaster.showShort(getApplicationContext(),
								ret.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						// The anonymous TypeToken subclasses capture the full generic types
						// JsonRet<JobList> and JsonRet<String>, which a plain class literal cannot
						// express.
						return new TypeToken<JsonRet<JobList>>() {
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
	 * Builds new options on every call, with both memory and disk caching turned on.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
}
