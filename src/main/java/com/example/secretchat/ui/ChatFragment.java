/*
 * Runs the chat tab: a pull-to-refresh list of blank rows, two tappable entries that open other
 * activities, and a custom action bar title. onAttach keeps the host activity, which onCreateView
 * uses to initialise the EMChat SDK. initView then finds the views and registers the refresh and
 * load-more listeners, and initEvent wires the clicks and the adapter. Both list gestures go
 * through loadData, whose worker thread waits two seconds and then posts a finish code to
 * myHandler, which ends the list's refresh or load-more state. onResume installs the action bar
 * view, whose controls share onClick with the layout entries.
 */
package com.example.secretchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.easemob.chat.EMChat;
import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.entity.Chat;
import com.example.secretchat.ui.chat.ui.ChatSystemMessageActivity;
import com.example.secretchat.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = ChatFragment.class.getSimpleName();
    private Activity mContext;
    private ActionBar mActionBar;
    private LinearLayout mWaitThingLl;
    private LinearLayout mChitchatLl;

    private CustomListView mChatLv;

    /**
     * Grows by 10 on each load-more in loadData, starting from 10.
     */
    private int mCount = 10;

    List<Chat> list = new ArrayList<Chat>();

    /**
     * Message codes for myHandler: LOAD_DATA_FINISH ends a load-more, REFRESH_DATA_FINISH ends a
     * pull-to-refresh.
     */
    private static final int LOAD_DATA_FINISH = 10;

    private static final int REFRESH_DATA_FINISH = 11;

    /**
     * Puts position into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ChatFragment newInstance(int position)
    {
        ChatFragment f = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Log.i(TAG, "onAttach");
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null root the layout's root layout params are not resolved against container; the
        // framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_chat, null);
        //这个是环信sdk
        EMChat.getInstance().init(mContext);
        //设置debugMode为true
        EMChat.getInstance().setDebugMode(true);

        // initView must run first, because initEvent uses the list and layout fields that it
        // assigns.
        initView(rootView);
        initEvent();
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // id_chat_wait_thing and id_chat_item are registered in initEvent, id_chat_title_inform in
        // setActionBar; id_chat_title_news is registered there too but reaches default and does
        // nothing.
        switch (v.getId())
        {
            case R.id.id_chat_wait_thing:
                Intent waitThingIntent = new Intent(mContext, ChatWaitThingActivity.class);
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task instead of stacking another copy.
                waitThingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(waitThingIntent);
                break;
            case R.id.id_chat_item:
                Intent chatItemIntent = new Intent(mContext, ChatInfoActivity.class);
                chatItemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chatItemIntent);
                break;
            case R.id.id_chat_title_inform:
                startActivity(new Intent(mContext, ChatSystemMessageActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The no-argument constructor binds it to the Looper of the thread that builds the fragment,
     * so loadData's worker thread posts here and the list is only touched on that thread.
     */
    private Handler myHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case REFRESH_DATA_FINISH:
                    mChatLv.onRefreshComplete();
                    break;
                case LOAD_DATA_FINISH:
                    mChatLv.onLoadMoreComplete();
                    break;
                default:
                    break;
            }
        }
    };

    private void initEvent()
    {
        mWaitThingLl.setOnClickListener(this);
        mChitchatLl.setOnClickListener(this);

        // Five empty Chat entries, anew for each new view; convert binds nothing, so each row
        // shows item_chat exactly as inflated.
        list.clear();
        list.add(new Chat());
        list.add(new Chat());
        list.add(new Chat());
        list.add(new Chat());
        list.add(new Chat());
        mChatLv.setAdapter(new CommonAdapter<Chat>(mContext, list, R.layout.item_chat)
        {
            @Override
            public void convert(ViewHolder holder, Chat t)
            {
            }
        });
    }

    private void initView(View rootView)
    {
        mWaitThingLl = (LinearLayout) rootView.findViewById(R.id.id_chat_wait_thing);
        mChitchatLl = (LinearLayout) rootView.findViewById(R.id.id_chat_item);
        mChatLv = (CustomListView) rootView.findViewById(R.id.id_chat_lv);

        // 下拉刷新监听
        mChatLv.setOnRefreshListener(new CustomListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Log.e(TAG, "onRefresh");
                loadData(0);
            }
        });

        // 加载更多监听
        mChatLv.setOnLoadListener(new CustomListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                Log.e(TAG, "onLoad");
                loadData(1);
            }
        });
    }

    public void loadData(final int type)
    {
        // type 0 means refresh and 1 means load-more; any other value only sleeps and posts
        // nothing.
        new Thread()
        {
            @Override
            public void run()
            {
                // 加载更多
                switch (type)
                {
                    case 1:
                        mCount += 10;
                        break;
                    default:
                        break;
                }
                try
                {
                    // An interruption only prints the trace; the finish message is still sent
                    // below.
                    Thread.sleep(2000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (type == 0)
                {
                    myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
                } else if (type == 1)
                {
                    myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
                }
            }
        }.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilt on every resume, so the custom view and its listeners are installed again each
        // time the fragment returns to the foreground.
        setActionBar();
    }

    private void setActionBar()
    {
        // Requires the host to be an ActionBarActivity; any other host throws ClassCastException
        // here.
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.chat_title_text);
        //two control
        mActionBar.getCustomView().findViewById(R.id.id_chat_title_news).setOnClickListener(this);
        mActionBar.getCustomView().findViewById(R.id.id_chat_title_inform).setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing before super drops items already placed in the menu by the host or by other
        // fragments.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
