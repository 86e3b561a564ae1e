/*
 * Finishes at once unless a chat user is logged in. Otherwise it loads the conversation for
 * "userId" and lists each message as sender plus text, rebuilding the list on resume and after
 * each successful send. Outgoing messages carry my nickname and head image. The swap exchange
 * lives in the "swop" attribute, which getMessageText reads to choose what a row shows. Taps look
 * up mMessages by row position, so refresh rebuilds that list and the adapter together.
 */
package com.example.secretchat.ui.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.chat.DemoHXSDKHelper;
import com.example.secretchat.ui.chat.constant.Constant;
import com.example.secretchat.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面: the messages with the user of the extra "userId", titled with the extra "nickName".
 * With the extra "isSwop" it first sends a request to swap phone numbers; the receiver agrees by
 * tapping the request, which shows the requester's phone and sends back the receiver's. Tapping a
 * file message downloads and opens the file.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/** Message attribute of the phone swap: SWOP_REQUEST, then SWOP_DONE on the receiver's copy once agreed. */
	public static final String ATTR_SWOP = "swop";
	public static final String SWOP_REQUEST = "request";
	public static final String SWOP_DONE = "done";

	private String mToUserName;
	private String mNickName;
	private EMConversation mConversation;
	private ListView mMessageLv;
	private EditText mInputEt;
	private ArrayAdapter<String> mAdapter;
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// Returning here leaves every field unset, including mConversation, which onResume checks
		// before refreshing.
		if (!DemoHXSDKHelper.getInstance().isLogined()) {
			Toaster.showShort(this, "请先登录");
			finish();
			return;
		}
		mToUserName = getIntent().getStringExtra("userId");
		mNickName = getIntent().getStringExtra("nickName");
		((TextView) findViewById(R.id.id_chat_title)).setText(mNickName);
		mMessageLv = (ListView) findViewById(R.id.id_chat_message_lv);
		mInputEt = (EditText) findViewById(R.id.id_chat_input_et);
		findViewById(R.id.id_chat_send_btn).setOnClickListener(this);
		// The adapter holds only display strings; the EMMessage behind a row is taken from
		// mMessages at the same position.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mMessageLv.setAdapter(mAdapter);
		mMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = mMessages.get(position);
				// The body check comes first, so the swap branch runs only when getBody() returns
				// null.
				if (message.getBody() != null) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class).putExtra("msgbody", message.getBody()));
				} else if (message.direct == EMMessage.Direct.RECEIVE
						&& SWOP_REQUEST.equals(message.getStringAttribute(ATTR_SWOP, ""))) {
					agreeSwop(message);
				}
			}
		});
		mConversation = EMChatManager.getInstance().getConversation(mToUserName);
		if (getIntent().getBooleanExtra("isSwop", false)) {
			// The request goes out as soon as the screen opens, each time it is created with
			// isSwop true.
			sendMessage(Constant.MY_SWOP_TEL_STRING, SWOP_REQUEST);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mConversation != null) {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_chat_send_btn) {
			String text = mInputEt.getText().toString().trim();
			// Blank or whitespace-only input is dropped, and the field is cleared only when
			// something is sent.
			if (text.isEmpty()) {
				return;
			}
			mInputEt.setText("");
			sendMessage(text, null);
		}
	}

	/** The text a message shows: a swap request reads as sent or as received. */
	public static String getMessageText(EMMessage message) {
		String swop = message.getStringAttribute(ATTR_SWOP, "");
		// A sent message with any swop value, request or done, reads as MY_SWOP_TEL_STRING; only
		// received messages reach the later branches. For example, a received message marked done
		// shows SWOP_TEL_STRING plus the sender id as the phone.
		if (message.direct == EMMessage.Direct.SEND && swop.length() > 0) {
			return Constant.MY_SWOP_TEL_STRING;
		} else if (SWOP_REQUEST.equals(swop)) {
			return Constant.SWOP_TEL_STRING + "（点击同意）";
		} else if (SWOP_DONE.equals(swop)) {
			return Constant.SWOP_TEL_STRING + "，对方电话：" + message.getFrom();
		}
		return message.getText();
	}

	private void agreeSwop(final EMMessage request) {
		new AlertDialog.Builder(this).setMessage(Constant.SWOP_TEL_STRING)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marking this received copy done changes its displayed text and stops
						// later taps from reopening the dialog, since onItemClick acts only on
						// SWOP_REQUEST.
						request.setAttribute(ATTR_SWOP, SWOP_DONE);
						// The reply is a plain text message with no swop attribute; it carries my
						// user name from the application as the phone.
						sendMessage("我同意互换电话，我的电话：" + SecretChatApplication.getInstance().getUserName(), null);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Sends a text message carrying my nickname and head image, as received messages are read. */
	private void sendMessage(String text, String swop) {
		EMMessage message = EMMessage.createSendMessage(mToUserName, text);
		User me = SecretChatApplication.sUser;
		if (me != null) {
			// Role 1 sends the real name and any other role the anonymous name. With no signed-in
			// user the message goes out without these attributes.
			message.setAttribute("nickName", me.getRole() == 1 ? me.getName() : me.getAnonyname());
			message.setAttribute("headImage", me.getPhoto());
		}
		if (swop != null) {
			message.setAttribute(ATTR_SWOP, swop);
		}
		// Both callbacks switch to the UI thread with runOnUiThread before they touch views.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toaster.showShort(ChatActivity.this, "发送失败：" + message);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void refresh() {
		// mMessages is replaced by the conversation's list before the rows are rebuilt from it, so
		// row positions match the list indexes.
		mMessages = mConversation.getAllMessages();
		mAdapter.clear();
		for (EMMessage message : mMessages) {
			String who = message.direct == EMMessage.Direct.SEND ? "我" : mNickName;
			mAdapter.add(who + "：" + getMessageText(message));
		}
		// Scrolls to the last row; with no messages the position passed is -1.
		mMessageLv.setSelection(mAdapter.getCount() - 1);
	}
}
