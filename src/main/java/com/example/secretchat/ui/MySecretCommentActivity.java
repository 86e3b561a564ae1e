/*
 * Lists the comments of one post in a read-only ListView built once in onCreate. The post comes
 * from getJob and the name taps from opensCommiter, both called during onCreate, so subclasses
 * override them to read another extra or to turn name taps off. Anonymous commenters link to their
 * go-away comments and others to their engage comments.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的聘/求带走的全部评论: shows every comment of the post passed in the "job" extra (lower case),
 * opened from the "more comments" view of MyEngageAdapter / MyGoAwayAdapter. Read-only; a
 * commenter's name opens that commenter's page.
 */
public class MySecretCommentActivity extends SwipeBackActivity {

	private ListView mCommentLv;
	private Job mJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_secret_comment);
		setActionBar();

		// getJob is called before anything else reads the post, and must not return null because
		// getComment is called on it next.
		mJob = getJob();
		mCommentLv = (ListView) findViewById(R.id.id_my_secret_comment_lv);

		// A post without comments shows an empty list instead of failing.
		List<Comment> comments = mJob.getComment();
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		// The adapter gets the list once; it is not refreshed while this screen is open.
		mCommentLv.setAdapter(new CommonAdapter<Comment>(this, comments, R.layout.item_plaza_go_away_chat) {

			@Override
			public void convert(ViewHolder holder, final Comment t) {
				// Same names as the three comments shown in the list row.
				if (t.getCommiter().getRole().equals("0")) {
					// Role "0" shows the anonymous name, any other role the real name; an empty
					// name shows a fallback, and "Tom" shows as "Tom:".
					holder.setText(R.id.item_plaza_go_away_name, t.getCommiter().getAnonyname().equals("") ? "匿名:"
							: t.getCommiter().getAnonyname() + ":");
				} else {
					holder.setText(R.id.item_plaza_go_away_name, t.getCommiter().getName().equals("") ? "匿名公司:"
							: t.getCommiter().getName() + ":");
				}
				holder.setText(R.id.item_plaza_go_away_content, t.getContent());
				// Returns before any click listener is set, so when this is false names are plain
				// text.
				if (!opensCommiter()) {
					return;
				}
				holder.getView(R.id.item_plaza_go_away_name).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Role "0" opens that user's go-away comments; any other role opens the
						// engage comments; both get the commenter in the "commiter" extra.
						if (t.getCommiter().getRole().equals("0")) {
							startActivity(new Intent(MySecretCommentActivity.this, UserCommentAllGoAwayActivity.class)
									.putExtra("commiter", t.getCommiter()));
						} else {
							startActivity(new Intent(MySecretCommentActivity.this, UserCommentAllEngageActivity.class)
									.putExtra("commiter", t.getCommiter()));
						}
					}
				});
			}
		});
	}

	/** The post whose comments are shown: the "job" extra (lower case). */
	protected Job getJob() {
		return (Job) getIntent().getSerializableExtra("job");
	}

	/** Whether a commenter's name opens that commenter's page. */
	protected boolean opensCommiter() {
		return true;
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		// DISPLAY_SHOW_HOME shows the exit icon as the home button, which onOptionsItemSelected
		// handles.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_title);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);
		TextView tvTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.title_tv);
		tvTitle.setText("全部评论");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// The super call still runs after finish() for the home item.
		return super.onOptionsItemSelected(item);
	}
}
