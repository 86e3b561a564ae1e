/*
 * Shows a paged list of Inform notifications, starting from any list passed in the Intent.
 * Pull-to-refresh reloads from page 0, and an idle scroll that ends on the last row loads the next
 * page. Both go through requestData, which posts page, size, role and tel and uses mLoading to
 * keep one request in flight. The reply is parsed in parseResponse, and the rows, page counter and
 * last-page flag are updated in runnables handed to postRunnable.
 */
package com.example.secretchat.ui.chat.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.ChatSystemMessageAdapter;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.chat.entity.Inform;
import com.example.secretchat.utils.SharePrefrence;
import com.example.secretchat.utils.Toaster;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChatSystemMessageActivity extends BaseCommonActivity {

    /**
     * Holds the rows the adapter starts with: the Intent's "list" extra, or an empty list when
     * that extra is missing or not a List.
     */
    private List<Inform> informList;
    private ChatSystemMessageAdapter mAdapter;
    private ListView mListView;
    private TextView title;
    private SwipeRefreshLayout swipe;

    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh and advances only
     * when a full page of PAGE_SIZE rows comes back.
     */
    private int page = 0;
    private final  int PAGE_SIZE = 10;
    /**
     * Set once a page returns fewer than PAGE_SIZE rows. While it is true, scroll loads only show
     * a throttled toast until a refresh clears it.
     */
    private boolean isLastPage = false;
    long lastToast = 0;
    // 一页请求未回时为 true，其间不再发请求
    private boolean mLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_system_message_main);

        // getIntentData runs first because initView hands informList to the adapter and checks its
        // size.
        getIntentData();
        initView();
        // Resets the stored unread count in the "jpush" preferences to 0 each time the screen is
        // created.
        SharePrefrence.setIntValue("jpush", "unread_message_count", 0);
    }

    @SuppressWarnings("unchecked")
    private void getIntentData() {
        try {
            informList = (List<Inform>) getIntent()
                    .getSerializableExtra("list");
            // A missing extra gives null here, and a value that is not a List makes the cast
            // throw; both cases end with an empty list.
            if (informList == null) {
                informList = new ArrayList<Inform>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            informList = new ArrayList<Inform>();
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.name);
        title.setText("通知");

        mListView = (ListView) findViewById(R.id.chat_system_message_listview);
        mAdapter = new ChatSystemMessageAdapter(this, informList);
        mListView.setAdapter(mAdapter);
        mListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView,
                                                     int scrollState) {
                        // Reacts only when scrolling settles with the final row visible, so a
                        // fling asks once rather than on every scroll frame.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                && absListView.getLastVisiblePosition() == (absListView
                                .getCount() - 1)) {
                            requestData(false);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                });

        swipe = (SwipeRefreshLayout) findViewById(R.id.chat_system_message_swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        // With no rows passed in, the first page is fetched at once and replaces the list.
        if(informList.size() == 0){
            requestData(true);
        }
    }

    /**
     * A clearData of true starts over from page 0 and replaces the rows when the reply arrives;
     * false appends the next page.
     */
    private void requestData(final boolean clearData) {
        // This check comes before the clearData reset, so a pull during a load is dropped. The
        // spinner is then stopped by that load's own response.
        if (mLoading) {
            return;
        }
        if (clearData) {
            isLastPage = false;
            page = 0;
        }
        if (isLastPage) {
            long now = System.currentTimeMillis();
            // Shows the hint at most once every 2.5 s. A scroll 1000 ms after the last toast is
            // silent, and one at 3000 ms shows it. lastToast starts at 0, so the first hint always
            // shows.
            if (now - lastToast > 2500L) {
                Toaster.showShort(this,
                        "没有更多消息了");
                lastToast = now;
            }
        } else {

            RequestParams params = new RequestParams();
            User mUser = SecretChatApplication.sUser;
            params.put("page", page);
            params.put("size", PAGE_SIZE);
            params.put("role", mUser.getRole());
            params.put("tel", mUser.getTel());
            mLoading = true;
            SecretChatRestClient.post("app/jpush/getAllPushMsg.php", params,
                    new BaseJsonHttpResponseHandler<String>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData, String errorResponse) {
                            // Every failure ends here, after parseResponse if a body came.
                            mLoading = false;
                            swipe.setRefreshing(false);
                            Toaster.showShort(ChatSystemMessageActivity.this, "获取通知失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, String response) {
                            mLoading = false;
                        }

                        @Override
                        protected String parseResponse(
                                String resultStr,
                                boolean isFailure) {
                            // The spinner started in onStart is stopped for every response,
                            // success or failure, on the UI thread: parseResponse runs on a worker.
                            postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    swipe.setRefreshing(false);
                                }
                            });

                            // A null body makes replace throw, and malformed JSON makes JSONObject
                            // throw. The catch below logs either one and leaves the rows and
                            // paging unchanged.
                            try {
                                // Drops every backslash and the quotes around embedded objects.
                                // For example, "{\"x\":1}" becomes {"x":1}, so JSON sent as quoted
                                // text parses as nested JSON.
                                resultStr = resultStr.replace("\\", "")
                                        .replace("\"{", "{").replace("}\"", "}");
                                JSONObject json = new JSONObject(resultStr);
                                // Only code 0 with a data field changes anything; any other reply
                                // ends with just the spinner stopped.
                                if (json.getInt("code") == 0) {
                                    if (json.has("data")) {
                                        String dataStr = json
                                                .getString("data");
                                        // A data value of JSON null reaches Gson as the text
                                        // "null" and yields a null list, which the check below
                                        // skips.
                                        final List<Inform> list = new Gson().fromJson(
                                                dataStr,
                                                new TypeToken<List<Inform>>() {
                                                }.getType());
                                        if (list != null) {
                                            // The rows and the page change on the main thread,
                                            // which lays the list out.
                                            postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // One refresh once all rows are in.
                                                    mAdapter.setNotifyOnChange(false);
                                                    // On a refresh, the old rows are dropped only here,
                                                    // once a new page is in hand, so a failed refresh
                                                    // keeps them.
                                                    if (clearData) {
                                                        if (!mAdapter.isEmpty()) {
                                                            mAdapter.clear();
                                                        }
                                                    }

                                                    // A full page means more may follow: 10 rows move
                                                    // page from 0 to 1, while 7 rows mark the last page.
                                                    // A final page of exactly 10 rows is detected when
                                                    // the next request returns 0 rows.
                                                    if (list.size() >= PAGE_SIZE) {
                                                        page++;
                                                    } else {
                                                        isLastPage = true;
                                                    }

                                                    mAdapter.addAll(list);
                                                    mAdapter
                                                            .notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Always returns null, so onSuccess gets no parsed value; all the work
                            // happens here and in the posted runnables.
                            return null;
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Runs as the request starts, so the spinner also shows for
                            // scroll-triggered loads, not only for pulls.
                            swipe.setRefreshing(true);
                        }
                    });
        }
    }
}
