/*
 * Shows the signed-in user's paged job list, fetched from app/my/getAllCao.php, in a ListView with
 * pull-to-refresh. The root view is inflated once and cached, and init() rebinds the scroll and
 * refresh listeners each time the view is created. Scrolling to rest at the bottom fetches the
 * next page, while a refresh resets the adapter's page and reloads with clearList set.
 * httpGetPlazaData is the single entry point and drops calls while a request is outstanding
 * (mLoading) or the adapter reports the last page. The adapter keeps the page counter, the
 * last-page flag and the saved scroll position, so all of these outlive the view.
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

public class MySecretShitFragment extends Fragment {

    private MyShaiCaoAdapter mAdapter;
    private ListView mListView;
    private View mView;
    /**
     * Sent as the size parameter; a reply with fewer jobs than this marks the last page.
     */
    private final int PAGE_SIZE = 10;

    private SwipeRefreshLayout swipe;

    // 一页请求未回时为 true，其间不再发请求
    private boolean mLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if (mView != null) {
            // Reuse the cached view, detaching it from a stale parent first
            ViewGroup parent = (ViewGroup) mView.getParent();
            // Returning a view that still has a parent makes the framework throw when it adds the
            // view to the new container, so it is removed only when the parents differ.
            if (parent != null && container != parent) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.plaza_sub_fragment, container, false);
        }
        // Runs on every onCreateView, including when the cached view is reused, so listeners are
        // set again on the same widgets.
        init();
        return mView;
    }

    private void init() {
        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list rests at its bottom
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    View lastView = view.getChildAt(view.getChildCount() - 1);
                    // The 10 px slack lets a last row that ends slightly below the padded bottom
                    // still count, e.g. bottom 800 and paddingBottom 20 give a threshold of 790.
                    if (lastView != null && lastView.getBottom() <= view.getBottom() - view.getPaddingBottom() + 10) {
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
                // A refresh that arrives while a page request is outstanding is ignored;
                // onResponse of that request clears the spinner.
                if (mLoading) {
                    return;
                }
                // Runs before httpGetPlazaData reads getPage() into the request parameters.
                mAdapter.pageReset();
                httpGetPlazaData(true);
            }
        });

        // The adapter is created and attached once; later calls keep it, so loaded rows survive
        // view recreation.
        if (mAdapter == null) {
            mAdapter = new MyShaiCaoAdapter(getActivity(), null);
            mListView.setAdapter(mAdapter);
        }
        // Loads the first page only when nothing has been loaded yet, so coming back to the
        // fragment does not refetch.
        if (mAdapter.getCount() == 0) {
            httpGetPlazaData(false);
        }
    }

    /**
     * Time of the last "no more data" toast, used to allow at most one such toast per 2500 ms.
     */
    private long lastToast = 0;

    private synchronized void httpGetPlazaData(final boolean clearList) {
        if (mLoading) {
            return;
        }
        if (mAdapter.isLastPage()) {
            long now = System.currentTimeMillis();
            // Example: a toast at 1000 ms suppresses a repeat at 3000 ms (2000 ≤ 2500), but one at
            // 3600 ms is shown.
            if (now - lastToast > 2500) {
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

        // Set before posting so further scroll or refresh events are dropped until onResponse
        // clears the flag.
        mLoading = true;
        SecretChatRestClient.post("app/my/getAllCao.php", params, new SecretChatBaseJsonHttpResponseHandler<JobList, String>() {
            @Override
            public void onStart() {
                super.onStart();
                swipe.setRefreshing(true);
            }

            @Override
            public void onResponse() {
                super.onResponse();
                // Releasing the guard here lets the next scroll or refresh start a request.
                mLoading = false;
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccess(JsonRet<JobList> ret) {
                JobList data = ret.getData();
                final List<Job> jobs = data == null ? null : data.getJobs();
                // An empty reply marks the last page; on a refresh it also empties the list.
                if (jobs == null || jobs.size() == 0) {
                    if (clearList) {
                        mAdapter.clear();
                    }
                    mAdapter.setIsLastPage(true);
                    return;
                }

                // Clear only once the reply has arrived, so a failed refresh keeps the old list on
                // screen.
                if (clearList) {
                    mAdapter.clear();
                }
                mAdapter.addAll(jobs);
                // A full page advances the page for the next request; a short one, such as 7 of
                // 10, ends paging.
                if (jobs.size() >= PAGE_SIZE) {
                    mAdapter.pageAdd();
                } else {
                    mAdapter.setIsLastPage(true);
                }

            }

            @Override
            public void onFailure(JsonRet<String> ret) {
                Toaster.showShort(SecretChatApplication.applicationContext, ret.getMessage() + "");
            }

            @Override
            public Type getRightType() {
                // The anonymous TypeToken subclass keeps the generic type, so Gson can parse the
                // body as JsonRet<JobList>.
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

    @Override
    public void onPause() {
        // The position is saved into the adapter rather than the fragment, because the adapter
        // outlives the ListView.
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
        View firstView = mListView.getChildAt(0);
        // The top of the first visible row is negative when it is partly scrolled off, and 0 when
        // the list has no children.
        int top = (firstView == null) ? 0 : firstView.getTop();
        mAdapter.setPosition(position);
        mAdapter.setTop(top);
    }

    private void resumePosition() {
        // Restores the same first row at the same pixel offset that savePosition recorded.
        mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
    }

    public MyShaiCaoAdapter getAdapter() {
        return mAdapter;
    }
}
