/*
 * Binds job posts to list rows and tracks paging state for the screen that loads them.
 * getConvertView inflates a row once, caches its views in a ViewHolder, and on every call fills
 * them from the Job at that position. It uses the logged-in user and the shared company info held
 * in SecretChatApplication, and formats the publish time as a relative label. Tags and the last
 * three comments go into nested adapters. addAll drops null jobs before handing the list to the
 * base adapter, and the page fields are only set and read by callers.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.MySecretCommentActivity;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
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

/**
 * Holds no rows of its own: items come from the base adapter via getItem, and the fields below
 * only keep scroll and paging values for the caller.
 */
public class MyEngageAdapter extends BaseAdapter<Job> {

	private int position = 0;
	private int top = 0;
	private int page = 0;
	/**
	 * Builds new options on each call, caching loaded images both in memory and on disk so
	 * scrolled-back rows don't refetch.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	private boolean isLastPage = false;
	private Activity mActivity;

	public MyEngageAdapter(Activity activity, List<Job> list) {
		super(activity, list);
		this.mActivity = activity;
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	protected View getConvertView(final int position, View convertView, ViewGroup parent) {
		
		// Views are looked up once per inflated row and reused when the row is recycled, so every
		// bind below must overwrite or reset anything a previous row may have set.
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.plaza_engage_item, parent, false);
			holder = new ViewHolder();
			holder.mAboutEt = (TextView) convertView.findViewById(R.id.about_content);
			holder.mTagGv = (ExpandableHeightGridView) convertView.findViewById(R.id.tag_gv);
			holder.mTagGv.setExpanded(true);
			holder.mCollectIv = (ImageView) convertView.findViewById(R.id.id_plaza_iv_collect);
			holder.mPraiseLl = (LinearLayout) convertView.findViewById(R.id.id_plaza_ll_praise);
			holder.mCommentLl = (LinearLayout) convertView.findViewById(R.id.id_plaza_ll_comment);
			holder.mChatLl = (LinearLayout) convertView.findViewById(R.id.id_plaza_ll_chat);
			holder.mChatLl.setVisibility(View.INVISIBLE);
			holder.mShareLl = (LinearLayout) convertView.findViewById(R.id.id_plaza_ll_share);
			holder.mShareLl.setVisibility(View.INVISIBLE);
			holder.mEditLl = (RelativeLayout) convertView.findViewById(R.id.id_engage_ll_edit);
			holder.mEditLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;

			holder.mListView = (ExpandableHeightListView) convertView.findViewById(R.id.id_plaza_engage_lv);
			holder.mListView.setExpanded(true);		
			holder.mCommentTv = (LinearLayout) convertView.findViewById(R.id.id_plaza_engage_tv);
			
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.id_engage_address);
			holder.mSalaryTv = (TextView) convertView.findViewById(R.id.id_engage_salary);
			holder.mWorkTimeTv = (TextView) convertView.findViewById(R.id.id_engage_work_time);
			holder.mDomainTv = (TextView) convertView.findViewById(R.id.id_engag_job);
			holder.mSizeTv = (TextView) convertView.findViewById(R.id.id_engage_size);
			holder.mPraiseCountTv = (TextView) convertView.findViewById(R.id.id_plaza_tv_praise);
			holder.mCommentCountTv = (TextView) convertView.findViewById(R.id.id_plaza_comment_count);
			holder.mBackgroundIv = (ImageView) convertView.findViewById(R.id.id_engage_image_bg);
			holder.mHeadIv = (RoundAngleImageView) convertView.findViewById(R.id.id_engage_head_iv);
			holder.mCompanyTv = (TextView) convertView.findViewById(R.id.id_engage_company_tv);
			holder.mJobTv = (TextView) convertView.findViewById(R.id.id_engage_job_tv);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.id_engage_name_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.id_engage_time_tv);
			holder.mGridView = (ExpandableHeightGridView) convertView.findViewById(R.id.id_engage_gv);
			// Set only when a row is inflated, not on each bind, since the current user's role is
			// the same for every row; role 1 hides the collect icon.
			holder.mCollectIv.setVisibility(Utils.getUser().getRole() == 1 ? View.GONE : View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Job job = getItem(position);
		// A fresh listener is built on each bind so the share click below acts on this row's
		// position and job.
		final PlazaListener mListener = new PlazaListener(mActivity, position);
		
		mListener.setACTION("REFRESH_PRAISE_COLLECT_PIN");
		User user = SecretChatApplication.sUser;
		// The round head image shows the logged-in user's photo, not anything from the job, so it
		// is the same on every row.
		ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + user.getPhoto(), holder.mHeadIv,cacheImage());
		
		String imageUrl = job.getImage();
		if (null == imageUrl || imageUrl.isEmpty()) {
			// A recycled row may still have a load pending for an earlier row's image; cancelling
			// it keeps that image from landing here after the placeholder is set.
			ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
			holder.mBackgroundIv.setImageDrawable(null);
			holder.mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
		} else {

			ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + imageUrl,holder.mBackgroundIv, cacheImage());
		}
		
		// The info comes by its own request, maybe after the rows: its arrival binds them again.
		if (SecretChatApplication.info != null) {
			holder.mCompanyTv.setText(SecretChatApplication.info.getName() + "");
			holder.mJobTv.setText(SecretChatApplication.info.getIndustry() + "");
			holder.mNameTv.setText(SecretChatApplication.info.getUsername() + "");
		}
		// get time information
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.parse(job.getPubdate());
			long currentTime = System.currentTimeMillis();	
			String lasttime = job.getPubdate();		
			Date date = df.parse(lasttime);
			long time = date.getTime();
			// Whole days elapsed, rounded down, plus one. A post 2.5 days old gives 2 + 1 = 3,
			// which takes the first branch with the label "3天内"; one 10 days old gives 11 and
			// shows "一月内".
			long delTime = (currentTime - time) / (1000 * 60 * 60 * 24) + 1;
			
			if (delTime < 4) {
				
				holder.mTimeTv.setText(Utils.getDateBefore(date, String.valueOf(delTime) + "天内"));
				
			} else if (delTime < 8) {
				
				holder.mTimeTv.setText("一周内");
				
			} else if (delTime < 31) {
					
				holder.mTimeTv.setText("一月内");
				
			} else if (delTime < 366) {
				
				// For posts under a year old, only the month and day of the "yyyy-MM-dd" part are
				// shown.
				String[] dates = lasttime.split(" ")[0].split("-");
				holder.mTimeTv.setText(dates[1] + "-" + dates[2]);
			} else {
				
				holder.mTimeTv.setText(lasttime.split(" ")[0]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			holder.mTimeTv.setText("");
		}
		
		
		holder.mAboutEt.setText(job.getAbout() + "");
		holder.mAddressTv.setText(job.getCity());
		holder.mSalaryTv.setText(job.getWage());
		holder.mWorkTimeTv.setText(job.getYears());
		holder.mJobTv.setText(job.getJob());
		holder.mPraiseCountTv.setText("" + job.getPraiseCnt());

		//lable list
		String tag = job.getTag();
		if (null != tag && 0 != tag.length()) {
			
			String[] label;
			// Tags are stored as one string joined by "**": "a**b" splits into "a" and "b", while
			// a string without the separator becomes a single tag.
			if (tag.contains("**")) {
				
				label = tag.split("\\*\\*");
				
			} else {

				label = new String[1];
				label[0] = tag;
			}
			List<String> lists = Arrays.asList(label);
			if (null != lists) {
				List<QiuTemplate> datas = new ArrayList<QiuTemplate>();

				for (int i = 0; i < lists.size(); i++) {
					QiuTemplate template = new QiuTemplate(lists.get(i));
					datas.add(template);
				}
				PlazaTagAdapter mAdapter = new PlazaTagAdapter(getContext(), datas, R.layout.lable_grid_item);
				// The same tag list feeds two grids, one through PlazaTagAdapter and one through
				// the inline adapter below.
				holder.mGridView.setAdapter(mAdapter);
				
				
				holder.mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(getContext(), datas, R.layout.item_tag)
				{
					@Override
					public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, QiuTemplate t) {
						holder.setText(R.id.tag_tv, t.getName());
					}
				});
			}
		} else {
			// Clearing both adapters stops a recycled row from showing the previous job's tags.
			holder.mGridView.setAdapter(null);
			holder.mTagGv.setAdapter(null);
		}

		// hot comment chat

		List<Comment> comments = job.getComment();
		if (comments != null && comments.size() > 0) { 
			 
			int number = comments.size();																		
			// The "more comments" view appears only when there are more than the three shown
			// inline, while the count shows the full total.
			if (number <= 3) {
				holder.mCommentTv.setVisibility(View.GONE);
				
			} else {

				holder.mCommentTv.setVisibility(View.VISIBLE);
			}
			holder.mCommentCountTv.setText(number + "");
			holder.mListView.setVisibility(View.VISIBLE);

			List<Comment> comment = new ArrayList<>();
			// Walks back from the end and inserts each at the front, keeping the newest three in
			// their original order: with five comments, indexes 4, 3, 2 are taken and end up as
			// [2, 3, 4].
			for (int i = number - 1, j = 0; i >= 0 && j < 3; i--, j++) {

				comment.add(0, comments.get(i));
			}

			holder.mListView.setAdapter(new CommonAdapter<Comment>(getContext(), comment,R.layout.item_plaza_go_away_chat) { 
				
				@Override
				public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, final Comment t) {
				
					// Role "0" commenters show their anonymous name, others their name; an empty
					// name falls back to a fixed anonymous label. The same role check picks which
					// activity the name click opens.
					if (t.getCommiter().getRole().equals("0")) {
						
						holder.setText(R.id.item_plaza_go_away_name,t.getCommiter().getAnonyname().equals("") ? "匿名:": t.getCommiter()
								.getAnonyname() + ":");
					} else {

						holder.setText(R.id.item_plaza_go_away_name,t.getCommiter().getName().equals("") ? "匿名公司:" : t.getCommiter().getName() + ":");
					}
					
					holder.setText(R.id.item_plaza_go_away_content,t.getContent());
					holder.getView(R.id.item_plaza_go_away_name).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
								if (t.getCommiter().getRole().equals("0")) {
									MyEngageAdapter.this.getContext().startActivity(new Intent(MyEngageAdapter.this.getContext(),UserCommentAllGoAwayActivity.class).putExtra("commiter",t.getCommiter()));
								}else {
									MyEngageAdapter.this.getContext().startActivity(new Intent(MyEngageAdapter.this.getContext(),UserCommentAllEngageActivity.class).putExtra("commiter",t.getCommiter()));
								}

						}
					});
				}
			});
		} else {

			// Reset for recycled rows: a job without comments hides both the list and the
			// more-comments view.
			holder.mCommentCountTv.setText("0");
			holder.mCommentTv.setVisibility(View.GONE);
			holder.mListView.setVisibility(View.GONE);
		}

		holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent commentIntent = new Intent(getContext(), MySecretCommentActivity.class);
				commentIntent.putExtra("job", job);
				getContext().startActivity(commentIntent);
			}
		});


		
		holder.mShareLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onShareClick(v, job, 2);
			}
		});
	
		holder.mEditLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	@Override
	public void addAll(List<? extends Job> list) {
		// Null entries are removed from the passed list itself, walking backwards so each removal
		// does not shift the indexes still to be checked.
		if (null != list) {

			for (int i = list.size() - 1; i >= 0; i--) {

				Job job = list.get(i);
				if (null == job) {
					list.remove(i);
				}
			}
			super.addAll(list);
		}
	}

	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}


	public int getTop() {
		return top;
	}


	public void setTop(int top) {
		this.top = top;
	}


	public int getPage() {
		return page;
	}


	public void setPage(int page) {
		this.page = page;
	}


	public boolean isLastPage() {
		return isLastPage;
	}


	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}


	/**
	 * Advances to the next page; callers read the new value through getPage.
	 */
	public void pageAdd() {
		this.page++;
	}
	
	/**
	 * Clears the last-page flag as well, so loading can start again from the first page.
	 */
	public void pageReset() {
		this.page = 0;
		this.isLastPage = false;
	}
	
	
	static class ViewHolder {

		TextView mAboutEt;
		ExpandableHeightGridView mTagGv;
		ImageView mCollectIv;
		LinearLayout mPraiseLl;
		LinearLayout mCommentLl;
		LinearLayout mChatLl;
		LinearLayout mShareLl;
		RelativeLayout mEditLl;
		ExpandableHeightListView mListView;
		LinearLayout mCommentTv;
		TextView mAddressTv;
		TextView mSalaryTv;
		TextView mWorkTimeTv;
		TextView mDomainTv;
		TextView mSizeTv;
		TextView mPraiseCountTv;
		TextView mCommentCountTv;
		ImageView mBackgroundIv;
		RoundAngleImageView mHeadIv;
		TextView mCompanyTv;
		TextView mJobTv;
		TextView mNameTv;
		TextView mTimeTv;
		ExpandableHeightGridView mGridView;
		

		
	}
	

}
