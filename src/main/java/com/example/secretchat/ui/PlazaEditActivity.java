/*
 * Screen on a swipe-back base whose action bar shows an exit icon as home, together with a custom
 * view holding praise, comment, collect and share icons. onCreate sets the layout and then builds
 * the action bar, registering this activity as the click listener for all four icons. Pressing
 * home finishes the screen, and a click on the comment icon opens CommentActivity.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.example.secretchat.R;

public class PlazaEditActivity extends SwipeBackActivity implements View.OnClickListener{

	private ActionBar mActionBar;
	private ImageView mPraiseIv;
	private ImageView mCommentIv;
	private ImageView mCollectIv;
	private ImageView mShareIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_edit_activity);
		setActionBar();
	}
	
	private void setActionBar(){
		mActionBar = getSupportActionBar();
		// setDisplayOptions replaces all the flags, so home and the custom view are shown and the
		// title is not.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);//自定义返回键
		mActionBar.setCustomView(R.layout.actionbar_layout_plzaz_edit_title);

		// The icons are looked up inside the custom view, which exists only after setCustomView.
		mPraiseIv = (ImageView) mActionBar.getCustomView().findViewById(R.id.id_edit_iv_praise);
		mCommentIv = (ImageView) mActionBar.getCustomView().findViewById(R.id.id_edit_iv_comment);
		mCollectIv = (ImageView) mActionBar.getCustomView().findViewById(R.id.id_ecit_iv_collect);
		mShareIv = (ImageView) mActionBar.getCustomView().findViewById(R.id.id_edit_iv_share);
		
		mPraiseIv.setOnClickListener(this);
		mCommentIv.setOnClickListener(this);
		mCollectIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		// The superclass result is returned even after home has finished the activity.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id, so any other clicked view falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.id_edit_iv_comment:
			startActivity(new Intent(this, CommentActivity.class));
			break;
		default:
			break;
		}
	}
	
}
