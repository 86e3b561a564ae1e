/*
 * Lists received swap requests. onResume scans every message of every conversation, keeps those
 * whose swap attribute equals ChatActivity.SWOP_REQUEST, and shows one "nickname：" line per
 * request. Tapping a row opens ChatActivity with that message's sender.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.example.secretchat.R;
import com.example.secretchat.ui.chat.constant.Constant;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.ui.chat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办事项: the phone swap requests I received and have not yet agreed to. Tapping one opens the
 * chat with the requester, where the request is agreed to.
 */
public class ChatWaitThingActivity extends BaseActivity {

	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept in the same order as the adapter's rows, so a click position indexes the matching
	 * message.
	 */
	private List<EMMessage> mRequests = new ArrayList<EMMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_wait_thing);
		mListView = (ListView) findViewById(R.id.id_chat_wait_thing_lv);
		mListView.setEmptyView(findViewById(R.id.id_chat_wait_thing_empty));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage request = mRequests.get(position);
				Intent intent = new Intent(ChatWaitThingActivity.this, ChatActivity.class);
				intent.putExtra("userId", request.getFrom());
				// Falls back to the sender id when the message carries no nickName attribute.
				intent.putExtra("nickName", request.getStringAttribute("nickName", request.getFrom()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are rebuilt from scratch on each resume, so a request that is no longer
		// stored disappears.
		mRequests = new ArrayList<EMMessage>();
		mAdapter.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			for (EMMessage message : conversation.getAllMessages()) {
				// Sent messages are skipped, and the default "" means a message without the swap
				// attribute never matches. Rows follow conversation order, then message order,
				// with no sorting.
				if (message.direct == EMMessage.Direct.RECEIVE
						&& ChatActivity.SWOP_REQUEST.equals(message.getStringAttribute(ChatActivity.ATTR_SWOP, ""))) {
					mRequests.add(message);
					mAdapter.add(message.getStringAttribute("nickName", message.getFrom()) + "："
							+ Constant.SWOP_TEL_STRING);
				}
			}
		}
	}
}
