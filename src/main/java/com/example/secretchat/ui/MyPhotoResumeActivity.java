/*
 * Lists the current user's own posts, loaded a page at a time. The user's role picks both the
 * adapter and the endpoint: role 1 uses MyEngageAdapter with getAllPin, and any other role uses
 * MyGoAwayAdapter with getAllQiuDaiZou. The page and isLastPage fields are shared between the
 * refresh listener, the scroll listener and the response handler. A refresh resets them, and each
 * full page advances them. For role 1, the user's profile is also fetched into
 * SecretChatApplication.info and the list is redrawn.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.MyEngageAdapter;
import com.example.secretchat.adapter.MyGoAwayAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JobList;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的发布Activity
 */
public class MyPhotoResumeActivity extends SwipeBackActivity {
	private ActionBar mActionBar;
	private ListView mListView;
	private SwipeRefreshLayout swipe;
	private MyEngageAdapter mMyEngageAdapter;
	private MyGoAwayAdapter mMyGoAwayAdapter;

	/**
	 * Read once in onCreate; its role is checked again in initView, httpGetData and the profile
	 * fetch.
	 */
	private User user;
	private String url = null;
	/**
	 * Zero-based page number sent with each request; it advances only after a full page arrives.
	 */
	private int page = 0;
	/**
	 * Page size; a reply shorter than this marks the last page.
	 */
	private int PAGE_SIZE = 10;
	private boolean isLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBar();
		setContentView(R.layout.my_photo_resume_activity);

		user = Utils.getUser();
		initView();

		// Only role 1 fetches the profile, because its success handler redraws mMyEngageAdapter,
		// which is created only for role 1.
		if (user.getRole() == 1) {
			getUserInfo();
		}
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText(Utils.getRole() == 1 ? "我发布的聘" : "我发布的求带走");
		mActionBar.getCustomView()
				.findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyPhotoResumeActivity.this.finish();
					}
				});
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);

		if (user.getRole() == 1) {
			mMyEngageAdapter = new MyEngageAdapter(MyPhotoResumeActivity.this,
					null);
			mListView.setAdapter(mMyEngageAdapter);
			url = "app/my/getAllPin.php";
		} else {
			mMyGoAwayAdapter = new MyGoAwayAdapter(MyPhotoResumeActivity.this,
					null);
			mListView.setAdapter(mMyGoAwayAdapter);
			url = "app/my/getAllQiuDaiZou.php";
		}
		swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 0 makes the next reply replace the list instead of appending
				// to it, and clearing isLastPage re-enables loading.
				page = 0;
				isLastPage = false;
				httpGetData(url);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading more is checked only once scrolling stops with the last row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					View v = view.getChildAt(view.getChildCount() - 1);
					// Loads only when the last row's bottom is at most 10 px below the list's
					// inner bottom; with list bottom 1000 and padding 20, a row bottom of 985
					// loads and 995 does not.
					if (v.getBottom() <= view.getBottom()
							- view.getPaddingBottom() + 10)
						httpGetData(url);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// First load for page 0, sent as soon as the views are ready.
		httpGetData(url);
	}

	private void httpGetData(String url) {
		if (isLastPage) {
			// Past the last page, every further request is replaced by this toast until a refresh.
			Toaster.showShort(getApplicationContext(), "没有更多数据了");
		} else {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("time", System.currentTimeMillis());
			params.put("page", page);
			params.put("size", PAGE_SIZE);
			SecretChatRestClient.post(
					url,
					params,
					new SecretChatBaseJsonHttpResponseHandler<JobList, String>() {
						@Override
						public void onSuccess(JsonRet<JobList> ret) {
							JobList data = ret.getData();
							// A null body or an empty list changes nothing: the adapter, page and
							// isLastPage keep their values.
							if (data != null) {
								List<Job> list = data.getJobs();
								if (list != null && list.size() != 0) {
									// only the first page replaces the list, later pages are appended
									if (user.getRole() == 1) {
										if (page == 0 && !mMyEngageAdapter.isEmpty()) {
											mMyEngageAdapter.clear();
										}
										mMyEngageAdapter.addAll(list);
									} else {
										if (page == 0 && !mMyGoAwayAdapter.isEmpty()) {
											mMyGoAwayAdapter.clear();
										}
										mMyGoAwayAdapter.addAll(list);
									}
									// With size 10, a 10-item reply moves to the next page; a
									// 7-item reply sets isLastPage, so later scrolls only toast.
									if (list.size() >= PAGE_SIZE) {
										page++;
									} else {
										isLastPage = true;
									}
								}
							}
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(),
									ret.getMessage());
						}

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

						@Override
						public void onStart() {
							super.onStart();
							// The spinner is shown for every request, including loads started by
							// scrolling.
							swipe.setRefreshing(true);
						}
						@Override
						public void onResponse() {
							super.onResponse();
							swipe.setRefreshing(false);
						}
					});
		}
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		// The role is sent along with the phone number and token.
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getUserInfo.php", params,
				new BaseJsonHttpResponseHandler<MyInfo>() {
					// A failed profile fetch is ignored silently.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, MyInfo errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							MyInfo info) {
						if (info != null) {
							SecretChatApplication.info = info;
							// Redraws the list after the global info has been replaced.
							mMyEngageAdapter.notifyDataSetChanged();
						}
					}

					@Override
					protected MyInfo parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// An error body (a code other than 0) holds no profile: null leaves the
						// global info as it was.
						if (new JSONObject(rawJsonData).optInt("code") != 0) {
							return null;
						}
						// On code 0, the whole body is mapped by Gson onto MyInfo.
						Gson gson = new Gson();
						MyInfo info = gson.fromJson(rawJsonData, MyInfo.class);
						// This assignment runs before the callbacks. onSuccess repeats it only for
						// a non-null result.
						SecretChatApplication.info = info;
						return info;
					}
				});
	}

}
