/*
 * Shows a paged list of Job items from getSquareShaiCao.php through a BaskAdapter. It loads the
 * first page when the adapter is empty, the next page when the list is scrolled to its bottom, and
 * reloads from scratch on pull-to-refresh or refreshList. The current page, the last-page flag and
 * the saved scroll position are all kept in the adapter. mLoading is set before each page request
 * and cleared in onResponse, so requests do not overlap. Praise and comment changes made elsewhere
 * patch single rows: refreshPraise adjusts the count locally, and refreshComments re-fetches one
 * item.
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
import com.example.secretchat.adapter.BaskAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Plaza;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class CaoFragment extends Fragment {
	private View mView;
	private ListView mListView;
	private SwipeRefreshLayout swipe;
	private BaskAdapter mAdapter;
	private final int PAGE_SIZE = 10;
	// 一页请求未回时为 true，其间不再发请求
	private boolean mLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. It is detached from its old parent so it can be
		// returned for the new container. init runs again each time but keeps the existing
		// adapter.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null && container != parent) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.plaza_sub_fragment, container,
					false);
		}
		init();
		return mView;
	}

	private void init() {
		mListView = (ListView) mView.findViewById(R.id.listview);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More data is requested only when scrolling stops with the last row visible and
				// that row's bottom within 10 px of the list's inner bottom edge.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					View v = view.getChildAt(view.getChildCount() - 1);
					if (v != null && v.getBottom() <= view.getBottom()
							- view.getPaddingBottom() + 10) {
						httpGetPlazaData(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe);
		swipe.setColorSchemeColors(getResources().getColor(
				R.color.cyan_backdrop), getResources()
				.getColor(R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop));
		swipe
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull during a running request does nothing. The spinner set in onStart
						// keeps showing until that request responds.
						if (mLoading) {
							return;
						}
						mAdapter.pageReset();
						httpGetPlazaData(true);
					}
				});
		// The adapter is created once, so a recreated view shows the rows already loaded instead
		// of starting over.
		if (mAdapter == null) {
			mAdapter = new BaskAdapter(getActivity(), null);
			mListView.setAdapter(mAdapter);
		}
		// Fetches only when nothing is loaded yet, so returning to the fragment does not reload.
		if (mAdapter.getCount() == 0) {
			httpGetPlazaData(false);
		}
	}

	/**
	 * Time of the last "no more data" toast, used to show it at most once per 2500 ms. For
	 * example, after a toast at 1000, a repeat at 3000 is suppressed (gap 2000) and one at 3600 is
	 * shown.
	 */
	private long lastToast = 0;

	/**
	 * 作业列表
	 */
	private synchronized void httpGetPlazaData(final boolean clearList) {
		if (mLoading) {
			return;
		}
		// Once the adapter is marked as on its last page, no request is sent and only the
		// rate-limited toast appears.
		if (mAdapter.isLastPage()) {
			long now = System.currentTimeMillis();
			if (now - lastToast > 2500) {
				Toaster.showShort(getActivity().getApplicationContext(),
						"没有更多数据了");
				lastToast = now;
			}
			return;
		}
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("page", mAdapter.getPage());
		params.put("size", PAGE_SIZE);

		// Raised before posting so scroll or refresh events during the request are ignored.
		mLoading = true;
		SecretChatRestClient.post("app/square/getSquareShaiCao.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {
					@Override
					public void onSuccess(JsonRet<Plaza> ret) {
						Plaza plaza = ret.getData();
						List<Job> jobs = plaza.getJobs();
						// An empty page marks the end. On a refresh the rows are cleared first, so
						// a refresh that returns nothing leaves the list empty.
						if (jobs == null || jobs.size() == 0) {
							if (clearList) {
								mAdapter.clear();
							}
							mAdapter.setIsLastPage(true);
							return;
						}
						if (clearList) {
							mAdapter.clear();
						}
						mAdapter.addAll(jobs);

						// A full page of 10 or more advances the page counter. A shorter one, say
						// 7 items, means there is nothing further to fetch.
						if (jobs.size() >= PAGE_SIZE) {
							mAdapter.pageAdd();
						} else {
							mAdapter.setIsLastPage(true);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(
								SecretChatApplication.applicationContext, ret
										.getMessage()
										+ "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<Plaza>>() {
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
						mLoading = false;
						swipe.setRefreshing(false);
					}
				});
	}

	@Override
	public void onPause() {
		savePosition();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumePosition();
	}

	/**
	 * save position and offset
	 */
	private void savePosition() {
		// Stores the first visible row and its pixel offset in the adapter so onResume can restore
		// the exact scroll spot.
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}

	/**
	 * resume position
	 */
	private void resumePosition() {
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}

	public BaskAdapter getAdapter() {
		return mAdapter;
	}

	public void refreshPraise(int isPraise, int position) {
		// -1 in either argument means there is nothing to update.
		if (isPraise == -1 || position == -1) {
			return;
		}
		mAdapter.getList().get(position).setIsPraise(isPraise); // 0否,1是
		// 更新点赞的数量
		int count = mAdapter.getList().get(position).getPraiseCnt();
		// 0 un-praises and 1 praises; for example, a count of 5 becomes 6 when isPraise is 1. Any
		// other value leaves the count as it is.
		if (isPraise == 0) {
			count -= 1;
		} else if (isPraise == 1) {
			count++;
		}
		mAdapter.getList().get(position).setPraiseCnt(count);
		mAdapter.notifyDataSetChanged();
	}

	public void refreshCollect(int isCollect, int position) {

	}

	/**
	 * 刷新列表
	 */
	public void refreshList() {
		if (mLoading) {
			return;
		}
		// Jumps to the top before resetting paging, so the list does not hold an offset into rows
		// about to be replaced.
		mListView.setSelectionFromTop(0, 0);
		mAdapter.pageReset();
		httpGetPlazaData(true);
	}

	public void refreshComments(String jobId) {
		int position = -1;
		// Linear search over the loaded rows for the matching job id. If the id is not loaded,
		// nothing is requested.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (jobId.equals(mAdapter.getList().get(i).getId())) {
				position = i;
				break;
			}
		}
		if (position == -1) {
			return;
		}
		refreshSingleItem(position);
	}

	private void refreshSingleItem(final int position) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Requests one item, using the row's position as the page number with a size of 1. The
		// single job returned replaces the row at that position.
		params.put("page", position);
		params.put("size", 1);

		SecretChatRestClient.post("app/square/getSquareShaiCao.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {
					@Override
					public void onSuccess(JsonRet<Plaza> ret) {
						Plaza plaza = ret.getData();
						List<Job> jobs = plaza.getJobs();
						if (jobs == null || jobs.size() == 0) {
							return;
						}
						// Replaces the row in place without touching the paging state or the
						// loading flag.
						mAdapter.getList().set(position, jobs.get(0));
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<Plaza>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}
}
