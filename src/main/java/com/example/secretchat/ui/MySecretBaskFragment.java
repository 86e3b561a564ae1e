/*
 * Fragment that lists the current user's "shai" posts from app/my/getAllShai.php, with
 * pull-to-refresh and loading more at the bottom. The page number, the last-page flag and the
 * saved scroll position are kept in MyShaiCaoAdapter. The fragment also keeps its inflated view
 * and the adapter, so a recreated view shows the old rows and position without a new request. The
 * mLoading flag is set before each post and cleared in onResponse, which stops overlapping loads
 * and refreshes.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.MyShaiCaoAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JobList;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class MySecretBaskFragment extends Fragment {

	private ListView mListView;
	private View mView;
	private MyShaiCaoAdapter mAdapter;
	private SwipeRefreshLayout swipe;
	private final int PAGE_SIZE = 10;
	/**
	 * Time of the last "no more data" toast, used to show it at most once per 2500 ms.
	 */
	private long lastToast = 0;
	// 一页请求未回时为 true，其间不再发请求
	private boolean mLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The saved view is reused; if it is still attached to a different parent it is detached
		// first, because a view can have only one parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null && container != parent)
				parent.removeView(mView);
		} else
			mView = inflater.inflate(R.layout.plaza_sub_fragment, container,
					false);

		// Runs on every onCreateView to rebind the list and listeners; the adapter inside is
		// created only once.
		init();

		return mView;
	}

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.listview);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					View v = view.getChildAt(view.getChildCount() - 1);
					// Unlike a plain child lookup, the last child may be null here, so it is
					// checked before use.
					if (v != null && v.getBottom() <= view.getBottom()
							- view.getPaddingBottom() + 10)
						httpGetPlazaData(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe);
		swipe.setColorSchemeColors(getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh during a load is dropped; the spinner from that load stays until it
				// answers.
				if (mLoading) {
					return;
				}
				// The adapter's page is reset, and clearList makes the reply replace the old rows
				// instead of appending.
				mAdapter.pageReset();
				httpGetPlazaData(true);
			}
		});
		if (mAdapter == null) {
			mAdapter = new MyShaiCaoAdapter(getActivity(), null);
			mListView.setAdapter(mAdapter);
		}
		// A fresh fetch happens only when the adapter has no rows, so returning to the fragment
		// keeps existing data.
		if (mAdapter.getCount() == 0)
			httpGetPlazaData(false);
	}

	private synchronized void httpGetPlazaData(final boolean clearList) {
		if (mLoading) {
			return;
		}
		if (mAdapter.isLastPage()) {
			long now = System.currentTimeMillis();
			// Example: with a toast at t=0, a bottom scroll at 2000 ms shows nothing and one at
			// 3000 ms shows the toast again.
			if ((now - lastToast) > 2500) {
				Toaster.showShort(getActivity().getApplicationContext(),
						"没有更多数据了");
				lastToast = now;
			}
		} else {
			User user = Utils.getUser();
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("page", mAdapter.getPage());
			params.put("size", PAGE_SIZE);
			// Set before posting so that scrolling and refreshing are ignored until onResponse
			// clears it.
			mLoading = true;
			SecretChatRestClient.post("app/my/getAllShai.php", params,
					new SecretChatBaseJsonHttpResponseHandler<JobList, String>() {
						@Override
						public void onSuccess(JsonRet<JobList> ret) {
							JobList data = ret.getData();
							List<Job> jobs = data == null ? null : data.getJobs();
							// An empty reply marks the last page; on a refresh it also empties the
							// list.
							if (jobs == null || jobs.size() == 0) {
								// An empty reply to a refresh empties the list, and either way it
								// stops further paging.
								if (clearList) {
									mAdapter.clear();
								}
								mAdapter.setIsLastPage(true);
							} else {
								if (clearList) {
									mAdapter.clear();
								}
								mAdapter.addAll(jobs);
								// A full page of 10 advances the adapter's page; anything shorter
								// marks the end.
								if (jobs.size() >= PAGE_SIZE) {
									mAdapter.pageAdd();
								} else {
									mAdapter.setIsLastPage(true);
								}
							}
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							// The message is turned into a string, so a null one shows as "null".
							Toaster.showShort(
									SecretChatApplication.applicationContext, ""
											+ ret.getMessage());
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
							swipe.setRefreshing(true);
						}
						@Override
						public void onResponse() {
							super.onResponse();
							// Clearing the flag here is what lets the next load or refresh start.
							mLoading = false;
							swipe.setRefreshing(false);
						}
					});
		}
	}

	@Override
	public void onPause() {
		// The position is saved before the fragment pauses, so it survives in the adapter if the
		// view is rebuilt.
		savePosition();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumePosition();
	}

	private void savePosition() {
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		// An empty list has no first child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}

	private void resumePosition() {
		// Restores the first visible row and its pixel offset; a saved position 5 with top -40
		// puts row 5 forty pixels above the list's top edge.
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}

	/**
	 * Exposes the adapter that holds the rows and the paging and position state.
	 */
	public MyShaiCaoAdapter getAdapter() {
		return mAdapter;
	}
}
