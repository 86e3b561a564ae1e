/*
 * Shows a paged list of jobs from the square pin endpoint in a ListView backed by EngageAdapter.
 * It loads the current page when the adapter is empty, the next page when the list stops at its
 * bottom, and page one again on swipe-to-refresh or refreshList. httpGetPlazaData is the shared
 * paging path: the adapter holds the page number, the last-page flag and the saved scroll
 * position, and mLoading blocks a second request until onResponse clears it. Callers can also
 * patch one row's praise or collect state in place, or refetch a row by job id.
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
import com.example.secretchat.adapter.EngageAdapter;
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

public class PinFragment extends Fragment {

	private View mView;
	/**
	 * Rows requested per page; a reply with fewer rows than this marks the last page.
	 */
	private final int PAGE_SIZE = 10;
	private ListView mListView;
	private EngageAdapter mAdapter;
	/**
	 * Time in milliseconds of the last "no more data" toast, so that toast shows at most once per
	 * 2.5 seconds.
	 */
	private long lastToast = 0;
	private SwipeRefreshLayout swipe;
	// 一页请求未回时为 true，其间不再发请求
	private boolean mLoading = false;

	public PinFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; if it is still attached to an old
		// parent, it is detached first, because a view can have only one parent.
		if(mView != null){
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null && container != parent){
				parent.removeView(mView);
			}
		}else{
			mView =  inflater.inflate(R.layout.plaza_sub_fragment, container, false);
		}
		// init runs on every call and rebinds the listeners to the kept view, while the adapter is
		// created only once.
		init();
		return mView;
	}

	private void init(){
		mListView = (ListView) mView.findViewById(R.id.listview);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 此时已经划到最底部
					View v = view.getChildAt(view.getChildCount() - 1);
					// The last child's bottom is compared with the list's bottom minus its bottom
					// padding, with 10 pixels of slack, before the next page is requested.
					if (v != null && v.getBottom() <= view.getBottom() - view.getPaddingBottom() + 10) {
						httpGetPlazaData(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe);
		swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(R.color.cyan_backdrop), 
				getResources().getColor(R.color.cyan_backdrop));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mLoading){
					return;
				}
				// The page is reset before the request, so the first page is fetched. Old items
				// stay until the reply arrives.
				mAdapter.pageReset();
				httpGetPlazaData(true);
			}
		});
		
		if(mAdapter == null){
			mAdapter = new EngageAdapter(getActivity(), null);
			mListView.setAdapter(mAdapter);
		}
		// An empty adapter, on first creation or after a reply with no rows, triggers a load of
		// the adapter's current page.
		if(mAdapter.getCount() == 0){
			httpGetPlazaData(false);
		}

 	}

	/**
	 * clearList is true only for refreshes, and the old rows are cleared in onSuccess rather than
	 * before the request. The method returns without a request while one is in flight or once the
	 * adapter reports the last page.
	 */
	private synchronized void httpGetPlazaData(final boolean clearList){
		if(mLoading){
			return;
		}
		if(mAdapter.isLastPage()){
			long now = System.currentTimeMillis();
			// Example: with a toast at 0 ms, a call at 1000 ms shows nothing, and a later call
			// shows the toast only after more than 2500 ms have passed.
			if(now-lastToast > 2500){
				Toaster.showShort(getActivity().getApplicationContext(), "没有更多数据了");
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
		// Set before the post so that scroll and refresh events during the request are dropped
		// until onResponse resets it.
		mLoading = true;
		SecretChatRestClient.post("app/square/getSquarePin.php", params, new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {
			@Override
			public void onSuccess(JsonRet<Plaza> ret) {
				Plaza plaza = ret.getData();
				List<Job> jobs = plaza.getJobs();
				// A null or empty result marks the last page; on a refresh it also empties the list.
				if(jobs == null || jobs.size() == 0){
					if(clearList){
						mAdapter.clear();
					}
					mAdapter.setIsLastPage(true);
				}else{
					if(clearList){
						mAdapter.clear();
					}
					mAdapter.addAll(jobs);
					// A full page advances the adapter's page. For example, 7 rows against a size
					// of 10 set the last-page flag, so no further page requests are sent.
					if(jobs.size()>=PAGE_SIZE){
						mAdapter.pageAdd();
					}else{
						mAdapter.setIsLastPage(true);
					}
				}
			}

			@Override
			public void onFailure(JsonRet<String> json) {
				Toaster.showShort(SecretChatApplication.applicationContext, json.getMessage()+"");
			}

			// Gson types used to parse the success body and the error body.
			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<Plaza>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				swipe.setRefreshing(true);
			}
			
			@Override
			public void onResponse() {
				super.onResponse();
				// Clearing mLoading here re-enables scroll and refresh loading and also lets
				// refreshList run again.
				mLoading = false;
				swipe.setRefreshing(false);
			}
		});
	}

	@Override
	public void onPause() {
		// The scroll position is stored in the adapter, which outlives the view, so resumePosition
		// can restore it.
		savePosition();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumePosition();
	}

	private void savePosition(){
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		// top is the first visible row's pixel offset, or 0 when the list has no children, so the
		// row comes back partly scrolled as it was.
		int top = (v == null) ? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}

	private void resumePosition(){
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}
	
	public EngageAdapter getAdapter(){
		return mAdapter;
	}
	
	/**
	 * 点赞或取消点赞回调
	 * @param isPraise -1/0/1表示默认、取消点赞状态、点赞状态
	 * @param position
	 */
	public void refreshPraise(int isPraise, int position){
		// A value of -1 for either argument means no change.
		if(isPraise == -1 || position == -1){//-1不操作
			return;
		}
		// position indexes the adapter list directly. For example, a praise (1) on a row with a
		// count of 5 stores 6, and a cancel (0) stores 4.
		mAdapter.getList().get(position).setIsPraise(isPraise);
		int count = mAdapter.getList().get(position).getPraiseCnt();
		if(isPraise == 0){//取消点赞
			count--;
		}else if(isPraise == 1){//点赞
			count++;
		}
		mAdapter.getList().get(position).setPraiseCnt(count);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 收藏或取消收藏回调
	 * @param isCollect -1/0/1表示默认、取消收藏状态、收藏状态
	 * @param position
	 */
	public void refreshCollect(int isCollect, int position){
		if(isCollect == -1 || position == -1){//-1不操作
			return;
		}
		mAdapter.getList().get(position).setIsCollect(isCollect);
		mAdapter.notifyDataSetChanged();
	}
	
	public void refreshList(){
		if(mLoading){
			return;
		}
		// Scrolls to the top before resetting to page one and requesting it with the list cleared
		// on reply.
		mListView.setSelectionFromTop(0, 0);
		mAdapter.pageReset();
		httpGetPlazaData(true);
	}
	
	/**
	 * 刷新指定jobId的评论相关信息
	 * @param jobId
	 */
	public void refreshComments(String jobId){
		// Linear search by id: only the first match is refreshed, and an unknown id does nothing.
		int position = -1;
		for(int i=0; i<mAdapter.getCount(); i++){
			if(jobId.equals(mAdapter.getList().get(i).getId())){
				position = i;
				break;
			}
		}
		if(position != -1){
			refreshSingleItem(position);
		}
	}
	
	/**
	 * 以page大小为1请求指定位置的项目，并直接替换列表中该位置的项目
	 * @param position
	 */
	private void refreshSingleItem(final int position){
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// With a size of 1, the row's position is sent as the page, and the first returned job
		// replaces the row at that position; an empty reply or a failure leaves the row unchanged.
		params.put("page", position);
		params.put("size", 1);
		// mLoading is neither checked nor set here, so this request can run alongside a page load.
		SecretChatRestClient.post("app/square/getSquarePin.php", params, new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {
			@Override
			public void onSuccess(JsonRet<Plaza> ret) {
				Plaza plaza = ret.getData();
				List<Job> jobs = plaza.getJobs();
				if(jobs!= null && jobs.size() != 0){
					mAdapter.getList().set(position, jobs.get(0));
					mAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(JsonRet<String> json) {
			}
			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<Plaza>>(){}.getType();
			}
			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
		});
	}
	
}
