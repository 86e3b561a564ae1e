/*
 * Lists and posts comments for one article, a Job passed in the extras with its type under "type".
 * The Job's embedded comments are shown at once, then replaced by the server list from
 * getAllComments. A comment is sent from the button or the keyboard Done action through
 * sendComment; setCommitSider switches the next send into reply mode via commentPersion and
 * commentTo, which a successful send resets. After a successful post the list is refetched and a
 * broadcast chosen by article type tells other screens to refresh that article's comments.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.CommentAdapter;
import com.example.secretchat.entity.AddComment;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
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
public class CommentActivity extends SwipeBackActivity {
	private ListView mCommentLv;
	private CommentAdapter mCommentAdapter;
	private EditText mContentEt;// 输入框;
	private Job job;
	private Button sumbit;// 评论;
	/**
	 * When true and commentTo is non-empty, the next send targets a specific user.
	 */
	private boolean commentPersion = false;// person indicate the comment to
											// user or plaza;
	private String commentTo = "";// 评论给谁
	private final int MAX_LENGTH = 100;// 设置最大长度
	private Integer articleType;// 广场类型;
	/**
	 * Time of the last empty-content toast, used to show it at most once every 2 seconds.
	 */
	long lastToast = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		initActionBar();

		mCommentLv = (ListView) findViewById(R.id.id_comment_list_lv);
		mContentEt = (EditText) findViewById(R.id.id_comment_content_et);

		// Starts with no data so the list exists before any comments arrive.
		mCommentAdapter = new CommentAdapter(this, null);
		mCommentLv.setAdapter(mCommentAdapter);

		// 先显示传入的评论
		job = (Job) getIntent().getExtras().get("Job");
		// Bundle.getInt yields 0 when "type" is absent, so a missing type is treated as article
		// type 0.
		articleType = getIntent().getExtras().getInt("type");
		ArrayList<Comment> list = (ArrayList<Comment>) job.getComment();
		if (list != null) {
			mCommentAdapter.setList(list);
			mCommentAdapter.notifyDataSetChanged();
		}

		sumbit = (Button) findViewById(R.id.id_comment_sumbit);
		sumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
				Utils.hideSoftInput(mContentEt);
			}
		});
		initListener();
		getAllComments();
	}

	private void initListener() {
		mContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean processed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendComment();
					Utils.hideSoftInput(mContentEt);
					processed = true;
				}
				return processed;
			}

		});

		// Rejects an edit outright rather than truncating: with 98 characters present and 5
		// pasted, 103 exceeds 100, so the whole paste is dropped. This filter keeps its own toast
		// timer, separate from the activity's.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) {
			long lastToast = 0;

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				int destlen = dest.length();
				int sourceLen = source.length();
				// Compares the full source length plus the full existing text, not accounting for
				// any characters the edit replaces.
				if (sourceLen + destlen > MAX_LENGTH) {
					long now = System.currentTimeMillis();
					if (now - lastToast > 2000) {
						Toaster.showShort(getApplicationContext(), "仅限输入100字");
						lastToast = now;
					}

					source = "";
				}

				return source;

			}

		} };
		mContentEt.setFilters(filters);
	}

	private void initActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

		// set Custom TitleBar
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);
		mActionBar.setCustomView(R.layout.actionbar_layout_title);
		TextView textView = ((TextView) mActionBar.getCustomView().findViewById(R.id.title_tv));

		textView.setText(R.string.comment_title);

	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// Hides the keyboard before leaving so it does not linger over the previous screen.
			Utils.hideSoftInput(getCurrentFocus());
			finish();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void sendComment() {
		String content = mContentEt.getText().toString().trim();
		if (content.isEmpty()) {
			long now = System.currentTimeMillis();
			if (now - lastToast > 2000) {
				Toaster.showShort(getApplicationContext(), "请输入评论内容");
				lastToast = now;
			}
			return;
		}

		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("image", user.getPhoto());// 用户的头像;
		params.put("articleId", job.getId());// 广场ID
		params.put("articleType", articleType);// 文章类型;
		params.put("commitId", user.getId());// 评论者Id

		// Reply fields are sent only in reply mode with a known target id; the target type is
		// always 0 here.
		if (commentPersion && !commentTo.isEmpty()) {
			params.put("commit_side_id", commentTo);// 被评论者
			params.put("commit_side_type", 0);// 被评论者的类型
		}

		params.put("content", content);

		SecretChatRestClient.post("app/comment/addComment.php", params,
				new SecretChatBaseJsonHttpResponseHandler<AddComment, String>() {

					@Override
					public void onSuccess(JsonRet<AddComment> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
						commentPersion = false;
						commentTo = "";
						mContentEt.setHint("请输入评论内容");
						// Clears the input only if it still holds what was sent, so text typed
						// while the request was in flight is kept.
						if (content.equals(mContentEt.getText().toString().trim())) {
							mContentEt.setText("");
						}
						// Refetches rather than appending locally, so the list matches the server,
						// then notifies other screens.
						getAllComments();
						refreshPlazaComments();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<AddComment>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

				});

	}

	private void getAllComments() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("articleId", job.getId());// 广场ID;
		params.put("articleType", articleType);// 文章类型;

		SecretChatRestClient.post("app/comment/getAllComments.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<Comment>, String>() {

					@Override
					public void onSuccess(JsonRet<List<Comment>> ret) {
						List<Comment> list = ret.getData();
						// Guards against a missing adapter by creating one, though onCreate
						// already sets it.
						if (mCommentAdapter == null) {
							mCommentAdapter = new CommentAdapter(CommentActivity.this, new ArrayList<Comment>());
						}
						mCommentAdapter.setList(list);
						mCommentAdapter.notifyDataSetChanged();
						int position = mCommentLv.getCount() - 1;
						// Scrolls to the newest comment only when there is more than one row.
						if (position > 0) {
							mCommentLv.setSelection(position);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<List<Comment>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

				});
	}

	/**
	 * Enters reply mode: the next sendComment includes sideId as the reply target, and the hint
	 * shows who is being answered.
	 */
	public void setCommitSider(String name, String sideId) {
		commentPersion = true;
		commentTo = sideId;
		mContentEt.setHint("回复" + name + ":");

	}

	private void refreshPlazaComments() {
		String ACTION = "";
		// Maps article types 0, 1 and 2 to their refresh actions; any other type leaves the action
		// empty.
		switch (articleType) {
		case 0:
			ACTION = "REFRESH_QIU_COMMENTS";
			break;
		case 1:
			ACTION = "REFRESH_PIN_COMMENTS";
			break;
		case 2:
			ACTION = "REFRESH_CAO_COMMENTS";
			break;
		}

		Intent intent = new Intent();
		intent.setAction(ACTION);
		// Receivers use the article id to know which item's comments changed.
		intent.putExtra("id", job.getId());
		sendBroadcast(intent);
	}
}
