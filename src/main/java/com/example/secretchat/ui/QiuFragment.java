/*
 * Shows a paged list of jobs from the getSquareQiu endpoint inside a swipe-to-refresh layout.
 * GoAwayAdapter keeps the list together with the current page, the last-page flag and the saved
 * scroll position, so all of these survive when the view is recreated. Pulling down resets the
 * page and reloads with clearList set to true. Scrolling to the bottom when the list comes to rest
 * fetches the next page. mLoading allows only one page request at a time. The public refresh
 * methods let other screens change a single item's praise, collect or comment data, or reload the
 * whole list.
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
import com.example.secretchat.adapter.GoAwayAdapter;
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

public class QiuFragment extends Fragment {

	private ListView mListView;

	// 进入页面前的下拉缓冲动画
	private SwipeRefreshLayout swipe;

	private GoAwayAdapter mAdapter;

	/**
	 * A reply of exactly this many jobs advances the page; a shorter one marks the last page.
	 */
	private final int PAGE_SIZE = 10;

	private View mView;

	/**
	 * When the "no more data" toast was last shown, used to show it at most once every 2500 ms.
	 */
	private long lastToast = 0;

	// 一页请求未回时为 true，其间不再发请求
	private boolean mLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across calls; if it is still attached to an old parent, it
		// is detached first so it can be returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null && container != parent) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.plaza_sub_fragment, container,
					false);
		}

		// init runs on every view creation to rebind listeners, while the adapter it keeps creates
		// no new fetch unless the list is empty.
		init();

		return mView;
	}

	/**
	 * <pre>
	 * Fragement初始化内容.
	 * </pre>
	 */
	private void init() {
		mListView = (ListView) mView.findViewById(R.id.listview);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check runs only when scrolling stops. The next page loads if the last item
				// is visible and its bottom is within 10 px of the list's inner bottom. Example: a
				// list bottom of 800 with 20 padding gives a limit of 790, so a child bottom of
				// 785 triggers the load.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 防止太敏感的操作，滑动还未到底就触发了操作
						View v = view.getChildAt(view.getChildCount() - 1);
						if (v != null && v.getBottom() <= view.getBottom()
								- view.getPaddingBottom() + 10) {
							httpGetPlazaData(false);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe);
		swipe.setColorSchemeColors(getResources()
				.getColor(R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				R.color.cyan_backdrop));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull made while a page request is still pending is ignored.
				if (mLoading) {
					return;
				}
				// Reset the page before reloading; an empty reply clears the old items.
				mAdapter.pageReset();
				httpGetPlazaData(true);
			}
		});

		// The adapter is created only once. A recreated view reuses it, so items loaded earlier
		// are not fetched again.
		if (mAdapter == null) {
			mAdapter = new GoAwayAdapter(getActivity(), null);
			mListView.setAdapter(mAdapter);

		}

		if (mAdapter.getCount() == 0) {
			httpGetPlazaData(false);
		}

	}



	/**
	 * @param clearList
	 *            是否先清空列表
	 */
	private synchronized void httpGetPlazaData(final boolean clearList) {
		// A second call while a request is pending returns here. mLoading is set just before
		// posting and cleared in onResponse.
		if (mLoading) {
			return;
		}
		// 已是最后一页时只做提示
		if (mAdapter.isLastPage()) {
			long now = System.currentTimeMillis();
			if (now - lastToast > 2500) {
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

			// The adapter's page counter goes up only after a full page, so the next scroll asks
			// for the page that follows.
			params.put("page", mAdapter.getPage());
			params.put("size", PAGE_SIZE);

			mLoading = true;
			SecretChatRestClient.post("app/square/getSquareQiu.php", params,
					new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {

						@Override
						public void onSuccess(JsonRet<Plaza> response) {

							Plaza plaza = response.getData();
							List<Job> jobs = plaza.getJobs();

							// A null or empty reply marks the last page; on a refresh it also
							// empties the list.
							if (jobs == null || jobs.size() == 0) {
								// The list is cleared only once the reply has arrived, so during a
								// refresh the old items stay visible until they are replaced.
								if (clearList) {
									mAdapter.clear();
								}
								mAdapter.setIsLastPage(true);
							} else {

								if (clearList) {

									mAdapter.clear();
								}

								mAdapter.addAll(jobs);
								// Example: 10 jobs advance the page and allow another load, while
								// 7 jobs mark the end. After that, further scrolls only show the
								// throttled toast.
								if (jobs.size() >= PAGE_SIZE) {
									mAdapter.pageAdd();
								} else {
									mAdapter.setIsLastPage(true);
								}
							}

						}

						@Override
						public void onFailure(JsonRet<String> response) {
							// Appending an empty string turns a null message into the text "null"
							// instead of failing.
							Toaster.showShort(
									SecretChatApplication.applicationContext,
									response.getMessage() + "");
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
							// The spinner shows during every request, whether it was started by a
							// pull or by a scroll.
							swipe.setRefreshing(true);
						}

						@Override
						public void onResponse() {
							super.onResponse();
							// Clearing mLoading here lets the next refresh or scroll go through.
							mLoading = false;
							swipe.setRefreshing(false);
						}
					});
		}

	}

	/**
	 * 离开界面时保存列表位置，回来时恢复
	 */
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
	 * <pre>
	 * 保存列表滚动位置
	 * </pre>
	 */
	private void savePosition() {
		// Stores the first visible index and the top offset of its view (0 when no child exists)
		// in the adapter, which lives longer than the view.
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		int top = (v != null) ? v.getTop() : 0;
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}

	private void resumePosition() {
		// Restores the same item at the same pixel offset, so the list does not jump back to the
		// top on return.
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}

	public GoAwayAdapter getAdapter() {

		return mAdapter;
	}

	public void refreshPraise(int isPraise, int position) {
		// A value of -1 in either argument means there is nothing to apply.
		if (isPraise == -1 || position == -1) {
			return;
		} else {
			mAdapter.getList().get(position).setIsPraise(isPraise);

			int count = mAdapter.getList().get(position)
					.getPraiseCnt();
			// Only 0 and 1 change the count. For example, a count of 5 becomes 6 on a praise and 4
			// on a cancel. Any other value updates the flag but keeps the count.
			if (isPraise == 0) {
				// 取消赞
				count--;
			} else if (isPraise == 1) {
				// 点赞
				count++;
			}
			mAdapter.getList().get(position).setPraiseCnt(count);

			mAdapter.notifyDataSetChanged();
		}
	}

	public void refreshCollect(int isCollect,int position) {
		if (isCollect == -1 || position == -1) {
			return;
		} else {
			mAdapter.getList().get(position).setIsCollect(isCollect);
			


			mAdapter.notifyDataSetChanged();
		}
	}

	public void refreshList() {
		// A reload requested during a pending request is ignored, so the page counter is not reset
		// under that request.
		if (mLoading) {
			return;
		}
		mListView.setSelectionFromTop(0, 0);
		mAdapter.pageReset();
		httpGetPlazaData(true);
	}

	/**
	 * Finds the first item whose id matches jobId by a linear scan. If none matches, nothing is
	 * requested.
	 */
	public void refreshComments(final String jobId) {

		int position = -1;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (jobId.equals(mAdapter.getList().get(i).getId())) {

				position = i;
				break;
			}
		}
		if (position != -1) {
			refreshSingleItem(position);
		}
	}

	private void refreshSingleItem(final int position) {
		User user = Utils.getUser();

		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		// Asks for one job, with the page set to the item's list index, and puts the first job
		// returned in that same slot.
		params.put("page", position);
		params.put("size", 1);

		SecretChatRestClient.post("app/square/getSquareQiu.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {

					@Override
					public void onSuccess(JsonRet<Plaza> response) {

						Plaza plaza = response.getData();
						List<Job> jobs = plaza.getJobs();

						if (jobs != null && jobs.size() != 0) {
							mAdapter.getList().set(position, jobs.get(0));

							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(JsonRet<String> response) {
						// 前面一样的信息，不提示了。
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
