/*
 * Lists chat conversations. onResume rebuilds the list of conversations that have a last message,
 * sorts it newest first, and fills an ArrayAdapter with one "name：text" line for each. The click
 * handler looks up the conversation at the same position and opens ChatActivity.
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
import com.example.secretchat.R;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.ui.chat.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天记录: my conversations, newest first, each with the partner's name and the last message.
 * Tapping one opens the chat.
 */
public class ChatInfoActivity extends BaseActivity {

	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept in the same order as the adapter's rows, so a row position indexes this list directly.
	 */
	private List<EMConversation> mConversations = new ArrayList<EMConversation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_info);
		mListView = (ListView) findViewById(R.id.id_chat_info_lv);
		mListView.setEmptyView(findViewById(R.id.id_chat_info_empty));
		// Backed by a new empty list that onResume fills.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = mConversations.get(position);
				Intent intent = new Intent(ChatInfoActivity.this, ChatActivity.class);
				intent.putExtra("userId", conversation.getUserName());
				intent.putExtra("nickName", Utils.getNameFromEMConversation(conversation, conversation.getUserName()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so conversations that changed while another screen was shown
		// appear on return.
		mConversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			// Conversations without messages are skipped, which also keeps getLastMessage non-null
			// inside the comparator.
			if (conversation.getLastMessage() != null) {
				mConversations.add(conversation);
			}
		}
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts by time, descending: with times 100 and 200, compare(100, 200) returns 1,
				// so the conversation at 200 comes first.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		// Cleared first so rows are not added twice; each add refreshes the list.
		mAdapter.clear();
		for (EMConversation conversation : mConversations) {
			mAdapter.add(Utils.getNameFromEMConversation(conversation, conversation.getUserName()) + "："
					+ ChatActivity.getMessageText(conversation.getLastMessage()));
		}
	}
}
