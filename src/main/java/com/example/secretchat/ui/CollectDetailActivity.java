/*
 * Shows the details of a job passed in through the launching Intent under the key "Job",
 * read-only, reusing the plaza item layout. onCreate first binds every view in initView, then
 * fills them in showViewInfo, then sets up the action bar, so the fill step can rely on all fields
 * being non-null. The job's publisher head, background image, relative publish time, job fields,
 * tags and latest three comments are rendered. Tapping the comment row opens
 * MyCollectAllCommentActivity with the same job.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.PlazaTagAdapter;
import com.example.secretchat.adapter.UserAllGoAwayAdapter;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CollectDetailActivity extends SwipeBackActivity {
	private ActionBar mActionBar;
	/**
	 * Publisher avatar, loaded from the server path or falling back to the launcher icon.
	 */
	private RoundAngleImageView mHeadIv;// 头像
	private TextView mNameTv;// 姓名昵称;
	private TextView mTimeTv;// 时间；
	private TextView mAboutEt;
	private LinearLayout mCommentTv;// 点击进入评论信息;
	private TextView mPraiseCountTv; // 点赞数;
	private TextView mCommentCountTv;// 评论数
	private ExpandableHeightListView mListView;// 评论列表;

	/**
	 * Second tag grid; it and mGridView are both fed the same tag list in showViewInfo.
	 */
	private ExpandableHeightGridView mTagGv;
	private LinearLayout mShareLl;// 分享;
	private LinearLayout mChatLl;// 聊天;
	/**
	 * The collect, chat and share controls are hidden in initView because this screen is
	 * read-only.
	 */
	private ImageView mCollectIv;// 收藏状态;
	private RelativeLayout mPlazaLl; // 拼的布局
	private ImageView mBackgroundIv; // 广场图片

	private TextView mAddressTv;// 地址
	private TextView mSalaryTv;
	private TextView mWorkTimeTv;
	private TextView mDomainTv;
	private TextView mJobTv; // 职位
	private ExpandableHeightGridView mGridView;
	private UserAllGoAwayAdapter mUserAllGoAwayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_go_away_item);
		// initView must run before showViewInfo, which writes to the views it looks up.
		initView();
		showViewInfo();
		setActionBar();
	}

	@SuppressLint("NewApi")
	private void showViewInfo() {
		// Assumes the extras exist and hold a Job under "Job"; if the publisher is missing the
		// method returns early, leaving every view unfilled and the comment row without a click
		// handler.
		Job job = (Job) this.getIntent().getExtras().get("Job");
		Publisher publisher = job.getPublisher();
		if (publisher == null) {
			return;
		}

		String headUrl = publisher.getHead();
		if (headUrl == null || headUrl.isEmpty()) {
			mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			// Server image paths are relative, so they are appended to BASE_URL plus "app".
			String imageUrl = SecretChatRestClient.BASE_URL + "app" + headUrl;
			ImageLoader.getInstance().displayImage(imageUrl, mHeadIv, cacheImage());
		}

		String imageUrl = job.getImage();
		if (imageUrl == null || imageUrl.isEmpty()) {
			mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
		} else {
			imageUrl = SecretChatRestClient.BASE_URL + "app" + imageUrl;
			ImageLoader.getInstance().displayImage(imageUrl, mBackgroundIv, cacheImage());
		}

		mNameTv.setText(job.getPublisher().getAnonyname());
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.parse(job.getPubdate());

			long now = System.currentTimeMillis();
			String lasttime = job.getPubdate();
			Date last = df.parse(lasttime);
			long lastTs = last.getTime();
			long between = now - lastTs;
			// Whole days elapsed plus one, so anything under 24 hours counts as day 1; for example
			// 30 hours gives 108000000 / 86400000 = 1, plus 1 = 2, which shows the "2天内" form.
			long diff = between / (60 * 60 * 24 * 1000L) + 1l;// 与现在时间相差天数
			// 从服务器获得的时间是先按照时间格式yyyy-MM-dd HH:mm:ss，为了得到相应的时间差
			if (diff < 4l) {
				mTimeTv.setText(Utils.getDateBefore(last, diff + "天内"));
			} else if (diff < 8) {// 一周内
				mTimeTv.setText("一周内");
			} else if (diff < 31l) {
				mTimeTv.setText("一月内");
			} else if (diff < 366l) {
				// Keeps only month and day from the date part of the "yyyy-MM-dd HH:mm:ss" string.
				String[] dates = lasttime.split(" ")[0].split("-");
				mTimeTv.setText(dates[1] + "-" + dates[2]);
			} else {
				mTimeTv.setText(lasttime.split(" ")[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 职位信息
		mAboutEt.setText(job.getAbout() + "");
		mAddressTv.setText(job.getCity());
		mSalaryTv.setText(job.getWage());
		mWorkTimeTv.setText(job.getYears());
		mDomainTv.setText(job.getSkills() + "");
		mJobTv.setText(job.getJob());

		mPraiseCountTv.setText("" + job.getPraiseCnt());
		// The stored count is a fallback; if comments are present it is overwritten below with the
		// actual list size.
		mCommentCountTv.setText(job.getCommentCnt() == null ? "0" : job.getCommentCnt() + "");

		String tag = job.getTag(); // 获得标签;
		if (tag != null && tag.length() != 0) {
			String[] lable;
			// Multiple tags are joined with "**" on the server; a tag without the separator is
			// shown as a single entry.
			if (tag.contains("**")) {
				lable = tag.split("\\*\\*");
			} else {
				lable = new String[1];
				lable[0] = tag;
			}
			List<String> lists = Arrays.asList(lable);
			if (lists != null) {
				List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
				for (int i = 0; i < lists.size(); i++) {
					datas.add(new QiuTemplate(lists.get(i)));
				}
				PlazaTagAdapter mAdapter = new PlazaTagAdapter(getApplicationContext(), datas, R.layout.lable_grid_item);
				mGridView.setAdapter(mAdapter);

				mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(getApplicationContext(), datas, R.layout.item_tag) {
					@Override
					public void convert(ViewHolder holder, QiuTemplate t) {
						holder.setText(R.id.tag_tv, t.getName());

					}

				});

			}

		}

		List<Comment> comments = job.getComment();
		if (comments != null && comments.size() > 0) {// 评论的内容;
			int size = comments.size();
			// The "see all comments" row appears only when there are more than three comments,
			// since at most three are listed here.
			mCommentTv.setVisibility(size > 3 ? View.VISIBLE : View.GONE);
			mCommentCountTv.setText(size + "");
			mListView.setVisibility(View.VISIBLE);
			List<Comment> comment = new ArrayList<Comment>();
			int k = 0;
			// Walks from the end and inserts at index 0 so the newest three stay in their original
			// order; with 5 comments i runs 4, 3, 2 and the list becomes [c2, c3, c4].
			for (int i = size - 1; i >= 0 && k < 3; i--, k++) {
				comment.add(0, comments.get(i));
			}
			mListView.setAdapter(new CommonAdapter<Comment>(getApplicationContext(), comment,
					R.layout.item_plaza_go_away_chat) {

				@Override
				public void convert(ViewHolder holder, Comment t) {
					// Role "0" commenters show their anonymous name; other roles show their real
					// name, each with its own placeholder when blank.
					if (t.getCommiter().getRole().equals("0")) {
						holder.setText(R.id.item_plaza_go_away_name, t.getCommiter().getAnonyname().equals("") ? "匿名:"
								: t.getCommiter().getAnonyname() + ":");
					} else {
						holder.setText(R.id.item_plaza_go_away_name, t.getCommiter().getName().equals("") ? "匿名公司:"
								: t.getCommiter().getName() + ":");
					}

					holder.setText(R.id.item_plaza_go_away_content, t.getContent());
				}

			});

		} else {
			mCommentCountTv.setText("0");
			mCommentTv.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}

		mCommentTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent commentIntent = new Intent(getApplicationContext(), MyCollectAllCommentActivity.class);
				commentIntent.putExtra("Job", job);
				startActivity(commentIntent);
			}
		});

	}

	private void initView() {


		mAboutEt = (TextView) findViewById(R.id.about_content);
		mTagGv = (ExpandableHeightGridView) findViewById(R.id.tag_gv);
		mTagGv.setExpanded(true);
		mCollectIv = (ImageView) findViewById(R.id.id_go_away_iv_collect);
		mCollectIv.setVisibility(View.INVISIBLE);
		mChatLl = (LinearLayout) findViewById(R.id.id_go_away_ll_chat);
		mChatLl.setVisibility(View.INVISIBLE);
		mShareLl = (LinearLayout) findViewById(R.id.id_go_away_ll_share);
		mShareLl.setVisibility(View.INVISIBLE);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_plaza_ao_away_lv);
		mListView.setExpanded(true);
		mCommentTv = (LinearLayout) findViewById(R.id.id_plaza_ao_away_tv);

		mPlazaLl = (RelativeLayout) findViewById(R.id.id_plaza_go_away_ll);
		// Forces the image area to the app-wide fixed height.
		mPlazaLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
		mAddressTv = (TextView) findViewById(R.id.id_go_address);
		mSalaryTv = (TextView) findViewById(R.id.id_go_salary);
		mWorkTimeTv = (TextView) findViewById(R.id.id_go_work_time);
		mDomainTv = (TextView) findViewById(R.id.id_go_domain);
		mJobTv = (TextView) findViewById(R.id.id_go_job);
		mPraiseCountTv = (TextView) findViewById(R.id.id_plaza_tv_praise);
		mCommentCountTv = (TextView) findViewById(R.id.id_go_comment_count);

		mBackgroundIv = (ImageView) findViewById(R.id.id_go_image_bg);

		mGridView = (ExpandableHeightGridView) findViewById(R.id.id_go_gv);

		mHeadIv = (RoundAngleImageView) findViewById(R.id.id_go_head_iv);
		mNameTv = (TextView) findViewById(R.id.id_go_name_tv);
		mTimeTv = (TextView) findViewById(R.id.id_go_time_tv);

	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_title);
		mActionBar.setHomeButtonEnabled(true);
		// The exit icon stands in as the home button, which onOptionsItemSelected turns into
		// finish().
		mActionBar.setIcon(R.drawable.ic_exit);
		TextView textView = ((TextView) mActionBar.getCustomView().findViewById(R.id.title_tv));
		textView.setText("个人详情");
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
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a fresh options object on each call; images are cached in memory and on disk so
	 * revisiting the screen avoids refetching.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
