/*
 * Shows a plaza screen with three paged job lists, each held by its own adapter, which also stores
 * that list's page counter, last-page flag and saved scroll position. The radio buttons choose
 * which adapter the single ListView shows. Switching lists saves the outgoing list's scroll
 * position, then either restores the incoming list's position or fetches its first page.
 * httpGetPlazaData is the only path to the server: tab switches, scrolling to the bottom and
 * pull-to-refresh all reach it, and mLoading gates it per list type. A receiver registered in
 * onCreate and unregistered in onDestroy applies collect and praise changes broadcast from
 * elsewhere to the matching list item.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.secretchat.R;
import com.example.secretchat.adapter.BaskAdapter;
import com.example.secretchat.adapter.EngageAdapter;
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
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PlazaFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Broadcast actions the receiver listens for; the action decides which adapter's item an
	 * incoming collect or praise update is applied to.
	 */
	public static final String REFRESH_LIST_ENGAGE = "com.secretchat.refresh.engage";
	public static final String REFRESH_LIST_GOAWAY = "com.secretchat.refresh.goaway";
	public static final String REFRESH_LIST_BASK = "com.secretchat.refresh.bask";

	private BroadcastReceiver receiver;

	public static final int PRAISE_ARTICLE_TYPE_GOAWAY = 0;
	public static final int PRAISE_ARTICLE_TYPE_ENGAGE = 1;
	public static final int PRAISE_ARTICLE_TYPE_BASK = 2;

	private SwipeRefreshLayout swipe;

	/**
	 * These values 1 to 3 are both the indexes into mLoading and the switch keys in getUrl,
	 * getPage, isLastPage, pageReset, saveListPosition and resumeListPosition.
	 */
	private static final int PLAZA_TYPE_ENGAGE = 1;
	private static final int PLAZA_TYPE_GOAWAY = 2;
	private static final int PLAZA_TYPE_BASK = 3;

	/**
	 * The list currently shown; onRefresh and the scroll listener read it, so they always act on
	 * the visible list.
	 */
	private int plaza_type = PLAZA_TYPE_ENGAGE;
	private RadioButton mEngageRb;
	private RadioButton mGoAwayRb;
	private RadioButton mSlotRb;
	private ListView mPlazaLv;
	private EngageAdapter mEngageAdapter;
	private GoAwayAdapter mGoAwayAdapter;
	private BaskAdapter mBaskAdapter;
	private Activity mActivity;
	private static final String TAG = PlazaFragment.class.getSimpleName();
	/**
	 * Sent as the request size and also used to judge the end of a list: a response with fewer
	 * jobs than this marks that list's last page.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Time of the last "no more data" toast, used to show it at most once per 2500 ms.
	 */
	private long lastToast = 0;
	// 按 PLAZA_TYPE 下标：该列表一页请求未回时为 true，其间不再发请求
	private boolean[] mLoading = new boolean[4];

	/**
	 * Tab to open with: 0, 1 and 2 check the engage, go-away and slot buttons in initPosition, and
	 * -1 falls back to go-away. These codes differ from the PLAZA_TYPE values.
	 */
	private int showType = -1;
	/**
	 * Type shown before the current switch; while it is -1, saveListPosition matches no case and
	 * saves nothing.
	 */
	private int lastPlazaType = -1;

	public PlazaFragment() {
		super();
	}

	public PlazaFragment(int showType) {
		super();
		this.showType = showType;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		// Kept for building adapters and intents and for registering the receiver in onCreate,
		// which runs after onAttach in the fragment lifecycle.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_plaza, container,
				false);
		// Views and adapters must exist before listeners are attached; initPosition runs last
		// because checking a button calls onCheckedChanged, which uses the list and the adapters.
		initActionBar();
		initView(rootView);
		initListener();
		initPosition();
		return rootView;
	}

	private void initActionBar() {
		// The cast requires the host to be an ActionBarActivity; the custom bar's search view
		// opens SearchActivity.
		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.getCustomView()
				.findViewById(R.id.id_actionbar_search)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(mActivity, SearchActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
	}

	private void initView(View rootView) {
		mPlazaLv = (ListView) rootView.findViewById(R.id.id_plaza_lv);
		mEngageRb = (RadioButton) rootView
				.findViewById(R.id.id_plaza_engage_rb);
		mGoAwayRb = (RadioButton) rootView
				.findViewById(R.id.id_plaza_go_away_rb);
		mSlotRb = (RadioButton) rootView.findViewById(R.id.id_plaza_slot_rb);
		swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_plaza);

		// Adapters are created only when null, so when onCreateView runs again for the same
		// instance they keep their loaded jobs, page counters and saved positions.
		if (mEngageAdapter == null)
			mEngageAdapter = new EngageAdapter(mActivity,
					new ArrayList<Job>());
		if (mGoAwayAdapter == null)
			mGoAwayAdapter = new GoAwayAdapter(mActivity,
					new ArrayList<Job>());
		if (mBaskAdapter == null)
			mBaskAdapter = new BaskAdapter(mActivity,
					new ArrayList<Job>());

	}

	private void initListener() {
		mEngageRb.setOnCheckedChangeListener(this);
		mGoAwayRb.setOnCheckedChangeListener(this);
		mSlotRb.setOnCheckedChangeListener(this);

		mPlazaLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only acts when scrolling has stopped and the adapter's last item is on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getChildCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					View v = view
							.getChildAt(view.getChildCount() - 1);
					// The last child must end within 10 px below the list's inner bottom. Example:
					// list bottom 800 with padding 0 gives a limit of 810, so a child bottom of
					// 805 yields -5 and loads the next page, while 850 yields 40 and loads
					// nothing.
					int threshold = 10;
					int distance = v.getBottom()
							- (view.getBottom() - view.getPaddingBottom() + threshold);
					if (distance <= 0) {
						httpGetPlazaData(plaza_type, false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop), 
				getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While a page for this list is in flight the refresh is ignored; onResponse of
				// that request later hides the spinner.
				if (mLoading[plaza_type]) {
					return;
				}
				// The page is reset first because httpGetPlazaData reads getPage and isLastPage;
				// clearList true then makes the result replace the list instead of appending to
				// it.
				pageReset(plaza_type);
				httpGetPlazaData(plaza_type, true);
			}
		});
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu leaves this fragment with no option items.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button being unchecked also fires this with isChecked false; only the newly checked
		// one acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.id_plaza_engage_rb:
				plaza_type = PLAZA_TYPE_ENGAGE;
				// The position must be saved while mPlazaLv still shows the old adapter, before
				// setAdapter swaps it.
				saveListPosition(lastPlazaType);
				lastPlazaType = plaza_type;
				mPlazaLv.setAdapter(mEngageAdapter);
				// An empty adapter gets its first page fetched; otherwise the scroll position
				// saved earlier is restored.
				if (mEngageAdapter.getCount() == 0) {
					httpGetPlazaData(plaza_type, false);
				}else {
					resumeListPosition(plaza_type);
				}
				break;
			case R.id.id_plaza_slot_rb:
				plaza_type = PLAZA_TYPE_BASK;
				saveListPosition(lastPlazaType);
				lastPlazaType = plaza_type;
				mPlazaLv.setAdapter(mBaskAdapter);
				if (mBaskAdapter.getCount() == 0) {
					httpGetPlazaData(plaza_type, false);
				}else {
					resumeListPosition(plaza_type);
				}

				break;
			case R.id.id_plaza_go_away_rb:
				plaza_type = PLAZA_TYPE_GOAWAY;
				saveListPosition(lastPlazaType);
				lastPlazaType = plaza_type;
				mPlazaLv.setAdapter(mGoAwayAdapter);
				if (mGoAwayAdapter.getCount() == 0) {
					httpGetPlazaData(plaza_type, false);
				}else {
					resumeListPosition(plaza_type);
				}
				break;
			}
		}
	}

	private synchronized void httpGetPlazaData(final int type,
			final boolean clearList) {
		// A second call for the same type while its request is pending is dropped; other types can
		// still load at the same time.
		if (mLoading[type]) {
			return;
		}
		// Past the last page no request is sent. With lastToast at 0 the first call shows the
		// toast; a call 1000 ms later is silent, and one 3000 ms later shows it again.
		if (isLastPage(type)) {
			long now = System.currentTimeMillis();
			if (now - lastToast > 2500) {
				Toaster.showShort(getActivity()
						.getApplicationContext(),
						"\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
				lastToast = now;
			}
			return;
		}

		// Each request carries the user's tel and token, the current time, the adapter's page
		// counter and the page size.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("page", getPage(type));
		params.put("size", PAGE_SIZE);

		// Set before posting and cleared only in onResponse, so that callback has to run after
		// both success and failure, or this list can never load again.
		mLoading[type] = true;
		SecretChatRestClient.post(getUrl(type), params,
				new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {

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
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								ret.getMessage() + "");
					}

					@Override
					public void onSuccess(JsonRet<Plaza> ret) {
						// A null or empty job list returns without touching the adapter, so on a
						// refresh the old items stay and no last-page flag is set.
						Plaza plaza = ret.getData();
						List<Job> jobs = plaza.getJobs();
						if (jobs == null || jobs.size() == 0) {
							return;
						}
						switch (type) {
						case PLAZA_TYPE_ENGAGE:
							if (clearList) {
								mEngageAdapter.clear();
							}
							mEngageAdapter.addAll(jobs);
							// A full page of 10 jobs advances the page counter for the next
							// load-more. A short page, for example 7 jobs, marks the list
							// finished, so later calls end in the isLastPage toast branch.
							if (jobs.size() >= PAGE_SIZE) {
								mEngageAdapter.pageAdd();
							}else {
								mEngageAdapter.setIsLastPage(true);
							}
							break;
						case PLAZA_TYPE_GOAWAY:
							if (clearList) {
								mGoAwayAdapter.clear();
							}
							mGoAwayAdapter.addAll(jobs);
							if (jobs.size() >= PAGE_SIZE) {
								mGoAwayAdapter.pageAdd();
							}else {
								mGoAwayAdapter.setIsLastPage(true);
							}
							break;
						case PLAZA_TYPE_BASK:
							if (clearList) {
								mBaskAdapter.clear();
							}
							mBaskAdapter.addAll(jobs);
							if (jobs.size() >= PAGE_SIZE) {
								mBaskAdapter.pageAdd();
							}else {
								mBaskAdapter.setIsLastPage(true);
							}
							break;

						default:
							break;
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						swipe.setRefreshing(true);
					}

					@Override
					public void onResponse() {
						super.onResponse();
						mLoading[type] = false;
						swipe.setRefreshing(false);
					}
				});
	}

	/**
	 * Maps a list type to its relative request path; an unknown type yields an empty string.
	 */
	private String getUrl(int type) {
		String result = "";
		switch (type) {
		case PLAZA_TYPE_ENGAGE:
			result = "app/square/getSquarePin.php";
			break;
		case PLAZA_TYPE_GOAWAY:
			result = "app/square/getSquareQiu.php";
			break;
		case PLAZA_TYPE_BASK:
			result = "app/square/getSquareShaiCao.php";
			break;
		}
		return result;
	}

	private void initPosition() {
		switch (showType) {
		// If a tab was already chosen, for example when the view is rebuilt, no button is checked
		// here.
		case -1:
			if (lastPlazaType == -1) {
				mGoAwayRb.setChecked(true);
			}
			break;
		case 0:
			mEngageRb.setChecked(true);
			break;
		case 1:
			mGoAwayRb.setChecked(true);
			break;
		case 2:
			mSlotRb.setChecked(true);
			break;
		}
	}

	/**
	 * Returns the adapter's page counter for the type, or 0 for an unknown type.
	 */
	private int getPage(int type) {
		int result = 0;
		switch (type) {
		case PLAZA_TYPE_ENGAGE:
			result = mEngageAdapter.getPage();
			break;
		case PLAZA_TYPE_GOAWAY:
			result = mGoAwayAdapter.getPage();
			break;
		case PLAZA_TYPE_BASK:
			result = mBaskAdapter.getPage();
			break;
		}
		return result;
	}

	/**
	 * Restores the first visible item and its pixel offset stored by saveListPosition; any
	 * exception from the restore is printed and ignored.
	 */
	private void resumeListPosition(int type) {
		switch (type) {
		case PLAZA_TYPE_ENGAGE:
			try {
				mPlazaLv.setSelectionFromTop(mEngageAdapter.getPosition(),
						mEngageAdapter.getTop());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PLAZA_TYPE_GOAWAY:
			try {
				mPlazaLv.setSelectionFromTop(mGoAwayAdapter.getPosition(),
						mGoAwayAdapter.getTop());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PLAZA_TYPE_BASK:
			try {
				mPlazaLv.setSelectionFromTop(mBaskAdapter.getPosition(),
						mBaskAdapter.getTop());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private boolean isLastPage(int type) {
		boolean result = false;
		switch (type) {
		case PLAZA_TYPE_ENGAGE:
			result = mEngageAdapter.isLastPage();
			break;
		case PLAZA_TYPE_GOAWAY:
			result = mGoAwayAdapter.isLastPage();
			break;
		case PLAZA_TYPE_BASK:
			result = mBaskAdapter.isLastPage();
			break;
		}
		return result;
	}

	private void pageReset(int type) {
		switch (type) {
		case PLAZA_TYPE_ENGAGE:
			mEngageAdapter.pageReset();
			break;
		case PLAZA_TYPE_GOAWAY:
			mGoAwayAdapter.pageReset();;
			break;
		case PLAZA_TYPE_BASK:
			mBaskAdapter.pageReset();;
			break;
		}
	}

	/**
	 * Stores the first visible item index and its top offset on the adapter for the given type.
	 * Example: item 12 scrolled up by 30 px stores 12 and -30. With no child views the offset is
	 * 0.
	 */
	private void saveListPosition(int type) {
		int position = mPlazaLv.getFirstVisiblePosition();
		View v = mPlazaLv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		switch (type) {
		case PLAZA_TYPE_ENGAGE:
			mEngageAdapter.setPosition(position);
			mEngageAdapter.setTop(top);
			break;
		case PLAZA_TYPE_GOAWAY:
			mGoAwayAdapter.setPosition(position);
			mGoAwayAdapter.setTop(top);
			break;
		case PLAZA_TYPE_BASK:
			mBaskAdapter.setPosition(position);
			mBaskAdapter.setTop(top);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册收藏/点赞状态变更广播
		if (receiver == null) {
			// Built only once, but registered with the activity on every onCreate.
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// -1 is the default for a missing extra; a negative position makes the intent
					// change nothing.
					int position = intent.getIntExtra("position", -1);
					int isCollect = intent.getIntExtra("isCollect", -1);
					int isPraise = intent.getIntExtra("isPraise", -1);
					int praiseCnt = -1;

					if (position < 0) {
					} else {
						// The action picks the adapter, and the position must fall inside that
						// adapter's list or nothing is updated.
						if (REFRESH_LIST_ENGAGE.equals(intent.getAction())
								&& position < mEngageAdapter.getList().size()) {
							// 更新收藏或点赞或点踩
							if (isCollect != -1) {
								mEngageAdapter.getList().get(position)
										.setIsCollect(isCollect);
							}
							if (isPraise != -1) {
								mEngageAdapter.getList().get(position)
										.setIsPraise(isPraise);
								// The praise count is adjusted locally: isPraise 0 lowers it by
								// one, 1 raises it, and any other value leaves it. Example: count
								// 5 with isPraise 1 becomes 6.
								praiseCnt = mEngageAdapter.getList()
										.get(position).getPraiseCnt();
								if (isPraise == 0) {
									praiseCnt--;
								} else if (isPraise == 1) {
									praiseCnt++;
								}
								mEngageAdapter.getList()
										.get(position).setPraiseCnt(praiseCnt);

							}
							// 刷新数据集
							mEngageAdapter.notifyDataSetChanged();
						}
						if (REFRESH_LIST_GOAWAY.equals(intent.getAction())
								&& position < mGoAwayAdapter.getList().size()) {
							// 更新收藏或点赞或点踩
							if (isCollect != -1) {
								mGoAwayAdapter.getList()
										.get(position).setIsCollect(isCollect);
							}
							if (isPraise != -1) {
								mGoAwayAdapter.getList()
										.get(position).setIsPraise(isPraise);
								praiseCnt = mGoAwayAdapter
										.getList().get(position)
										.getPraiseCnt();
								if (isPraise == 0) {
									praiseCnt--;
								} else if (isPraise == 1) {
									praiseCnt++;
								}
								mGoAwayAdapter.getList()
										.get(position).setPraiseCnt(praiseCnt);

							}
							// 刷新数据集
							mGoAwayAdapter.notifyDataSetChanged();
						}
						if (REFRESH_LIST_BASK.equals(intent.getAction())
								&& position < mBaskAdapter.getList().size()) {
							// 更新收藏或点赞或点踩
							if (isCollect != -1) {
								mBaskAdapter.getList()
										.get(position).setIsCollect(isCollect);
							}
							if (isPraise != -1) {
								mBaskAdapter.getList()
										.get(position).setIsPraise(isPraise);
								praiseCnt = mBaskAdapter
										.getList().get(position)
										.getPraiseCnt();
								if (isPraise == 0) {
									praiseCnt--;
								} else if (isPraise == 1) {
									praiseCnt++;
								}
								mBaskAdapter.getList()
										.get(position).setPraiseCnt(praiseCnt);

							}
							// 刷新数据集
							mBaskAdapter.notifyDataSetChanged();
						}
					}
				}

			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_LIST_ENGAGE);
		intentFilter.addAction(REFRESH_LIST_GOAWAY);
		intentFilter.addAction(REFRESH_LIST_BASK);

		// This registration is paired with unregisterReceiver in onDestroy.
		mActivity.registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(receiver);
	}

}
