package com.example.secretchat.ui;

import com.example.secretchat.entity.Job;

/**
 * 收藏的全部评论: shows every comment of the collected post passed in the "Job" extra, opened from
 * the "more comments" view of CollectDetailActivity / CollectCompanyDetailActivity. Read-only.
 */
public class MyCollectAllCommentActivity extends MySecretCommentActivity {

	@Override
	protected Job getJob() {
		return (Job) getIntent().getSerializableExtra("Job");
	}

	@Override
	protected boolean opensCommiter() {
		return false;
	}
}
