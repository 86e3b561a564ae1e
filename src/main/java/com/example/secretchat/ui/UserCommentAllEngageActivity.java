/*
 * Shows a company's details, taken from the Commiter passed in the launching Intent, above a list
 * of its jobs fetched once from getAllPin.php. onCreate looks up the views, fills the header and
 * stores the commiter, then posts the request using the commiter's tel, and finally sets up the
 * action bar. On success the adapter's contents are replaced by the returned jobs, each first
 * stamped with the company's name, username and logo.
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
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JobList;
import com.example.secretchat.entity.JsonRet;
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

public class UserCommentAllEngageActivity extends SwipeBackActivity {
	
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
    
	/**
	 * Set from the "commiter" extra in initValueView and read again by the request and its
	 * callback, so it must exist before getAllPin runs.
	 */
	private Commiter commiter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_all_engage);
		initView();
		initValueView();
		getAllPin() ;
		setActionBar();
	}

	@SuppressLint("NewApi")
	private void initValueView(){

		// Requires the "commiter" extra; without it the calls below throw a NullPointerException.
		commiter = (Commiter) getIntent().getExtras().get("commiter");
		String headUrl = commiter.getLogo();
		// The company logo serves as the header image; a null or empty path falls back to the
		// launcher drawable as background.
		if (headUrl == null || headUrl.isEmpty()) {
			mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + headUrl, mHeadIv, cacheImage());
		}
		mCompanyTv.setText(commiter.getName());
		mJobTv.setText(commiter.getJob());
		mNameTv.setText(commiter.getUsername());
		mAddressTv.setText(commiter.getAddress());
		mSalaryTv.setText(commiter.getMoney());
		mWorkTimeTv.setText(commiter.getLength());
		mDomainTv.setText(commiter.getJob());
		// Gives the address view focus, so focus does not land on the list when the screen opens.
		mAddressTv.setFocusable(true);
		mAddressTv.requestFocus();

	}
	
	/**
	 * Runs first, since initValueView and the request both write into the views found here.
	 */
	private void initView(){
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
		
		
		// Salary stays invisible but keeps its space; work time and size are removed from layout,
		// even though salary and work time still get text later.
		mSalaryTv.setVisibility(View.INVISIBLE);
		mWorkTimeTv.setVisibility(View.GONE);
		mSizeTv.setVisibility(View.GONE);
		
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
		// The title text is fixed, and home shows the exit icon.
		tvTitle.setText("企业信息");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Closes this screen; the superclass still decides the return value.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void getAllPin(){
		RequestParams params = new RequestParams();
		params.put("tel", commiter.getTel());
		params.put("time", System.currentTimeMillis());
		params.put("page", 0);
		// Only page 0 with size 10 is requested; this screen makes no further page calls.
		params.put("size", 10);

		SecretChatRestClient.post("app/my/getAllPin.php", params,
				new SecretChatBaseJsonHttpResponseHandler<JobList, String>() {

					@Override
					public void onSuccess(JsonRet<JobList> ret) {

						List<Job> jobs = ret.getData().getJobs();
						
						// Clearing before adding keeps a repeat response from doubling the list.
						if (!mUserAllEngageAdapter.isEmpty()) {
							mUserAllEngageAdapter.clear();
						}
						// Each job gets the company's name, username and logo from commiter,
						// overwriting what the response carried, so the adapter can draw every row
						// with the company's identity.
						for(int i =0;i<jobs.size();i++){
							jobs.get(i).setName(commiter.getName());
							jobs.get(i).setUsername(commiter.getUsername());
							jobs.get(i).setLogo(commiter.getLogo());
						}
						mUserAllEngageAdapter.addAll(jobs);

					}

					@Override
					public void onFailure(JsonRet<String> ret) {

						// Shows the server message; a null message appears as the text "null".
						Toaster.showShort(getApplicationContext(),
								ret.getMessage() + "");
					}

					// The two types let the base handler parse success and error bodies with Gson.
					@Override
					public Type getRightType() {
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
	 * Each call builds new options with memory and disk caching enabled.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

}
