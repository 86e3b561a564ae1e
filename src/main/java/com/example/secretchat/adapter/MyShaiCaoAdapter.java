/*
 * Binds a list of Job posts, showing the signed-in user's avatar and name from
 * SecretChatApplication.sUser on every row. Each row is inflated once and reused through a
 * ViewHolder stored as the view tag. getConvertView fills in the post image, a title image and
 * name visibility chosen by post type, a relative publish time, the text, the praise count and up
 * to the three newest comments. Those comments sit in an inner list whose name labels open a
 * profile screen picked by the commenter's role. addAll removes null posts before passing the list
 * to BaseAdapter, and callers keep paging and position state in the fields through the accessors.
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
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的晒槽列表的适配器
 * 
 */
public class MyShaiCaoAdapter extends BaseAdapter<Job>
{
	private Activity mActivity;

	/**
	 * These four values are read and written only through the accessors at the end; getConvertView
	 * never touches them, and its position parameter shadows this field.
	 */
	private int position = 0;
	private int top = 0;
	private int page = 0;
	private boolean isLastPage = false;

	public MyShaiCaoAdapter(Activity ctx, List<Job> mDatas)
	{
		super(ctx, mDatas);
		this.mActivity = ctx;
	}

	@SuppressLint(
	{ "NewApi", "SimpleDateFormat" })
	@Override
	protected View getConvertView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			// Views are looked up once per inflated row and kept in a ViewHolder set as the tag,
			// so recycled rows skip findViewById.
			convertView = getInflater().inflate(R.layout.plaza_bask_item, parent, false);
			holder = new ViewHolder();

			holder.mPraiseLl = (LinearLayout) convertView.findViewById(R.id.id_bask_ll_praise);
			holder.mCommentLl = (LinearLayout) convertView.findViewById(R.id.id_bask_ll_comment);
			holder.mChatLl = (LinearLayout) convertView.findViewById(R.id.id_bask_ll_chat);
			holder.mShareLl = (LinearLayout) convertView.findViewById(R.id.id_bask_ll_share);
			holder.mListView = (ExpandableHeightListView) convertView.findViewById(R.id.id_plaza_bask_lv);
			holder.mListView.setExpanded(true);
			holder.mCommentTv = (LinearLayout) convertView.findViewById(R.id.id_plaza_bask_tv);
			
			holder.mBaskLl = (RelativeLayout) convertView.findViewById(R.id.id_plaza_bask_ll);
			// The image area gets its fixed height from AppConstants.IMAGE_HIGH only when the row
			// is created; recycled rows keep it.
			holder.mBaskLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
			holder.mContentTv = (TextView) convertView.findViewById(R.id.id_bask_content);
			holder.mPraiseCountTv = (TextView) convertView.findViewById(R.id.id_plaza_tv_praise);
			holder.mCommentCountTv = (TextView) convertView.findViewById(R.id.id_bask_comment_count);
			holder.mBackgroundIv = (ImageView) convertView.findViewById(R.id.id_bask_image_bg);
			holder.mHeadIv = (RoundAngleImageView) convertView.findViewById(R.id.id_bask_head_iv);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.id_bask_name_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.id_bask_time_tv);
			holder.mTitleTv = (ImageView) convertView.findViewById(R.id.id_bask_title);
			
			// The chat button is hidden at creation and never shown again, so recycled rows keep
			// it hidden.
			holder.mChatLl.setVisibility(View.GONE);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final Job job = getItem(position);
		final User user = SecretChatApplication.sUser;
		// A new PlazaListener is made on every bind so it carries this row's position, and its
		// action string is set before any click can reach it.
		final PlazaListener mListener = new PlazaListener(mActivity, position);
		mListener.setACTION("REFRESH_PRAISE_COLLECT_CAO");
		
		// Every row loads the signed-in user's photo rather than a per-post one; the URL is
		// BASE_URL, then "app", then the stored path.
		ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + user.getPhoto(), holder.mHeadIv, cacheImage());

		String imageUrl = job.getImage();
		if (imageUrl != null && !imageUrl.isEmpty())
		{
			ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + imageUrl, holder.mBackgroundIv, cacheImage());
		} else
		{
			// Cancelling any pending load first stops an image requested for this view's earlier
			// row from landing after the reset.
			ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
			holder.mBackgroundIv.setImageDrawable(null);
			holder.mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
		}

		// 设置名称和标题
		String type = job.getType();
		// Type "1" rows hide name and time and show the other title image; the anonymous name is
		// still set on the hidden view.
		if (type.equals("1"))
		{
			holder.mNameTv.setText(user.getAnonyname());
			holder.mNameTv.setVisibility(View.GONE);
			holder.mTimeTv.setVisibility(View.GONE);
			holder.mTitleTv.setImageResource(R.drawable.id_picture_shit);
		} else
		{
			holder.mNameTv.setText(user.getName());
			holder.mNameTv.setVisibility(View.VISIBLE);
			holder.mTimeTv.setVisibility(View.VISIBLE);
			holder.mTitleTv.setImageResource(R.drawable.id_picture_bask);
		}

		// 设置时间
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long now = System.currentTimeMillis();
			String lasttime = job.getPubdate();
			Date publishDate = df.parse(lasttime);
			long last = publishDate.getTime();
			// Whole elapsed days plus one: a post 30 hours old gives 108000000 / 86400000 = 1, so
			// days is 2 and the label comes from Utils.getDateBefore with "2天内"; a post 10 days
			// old gives 11 and lands in 一月内.
			long days = ((now - last) / 86400000L) + 1;
			if (days < 4)
			{
				holder.mTimeTv.setText(Utils.getDateBefore(publishDate, days + "天内"));
			} else if (days < 8)
			{
				holder.mTimeTv.setText("一周内");
			} else if (days < 31)
			{
				holder.mTimeTv.setText("一月内");
			} else if (days < 366)
			{
				// Within a year the label is month-day, taken from the date part of the pubdate
				// string by splitting on the space and then on dashes, as the parse pattern lays
				// it out.
				String month[] = lasttime.split(" ")[0].split("-");
				holder.mTimeTv.setText(month[1] + "-" + month[2]);
			} else
			{
				holder.mTimeTv.setText(lasttime.split(" ")[0]);
			}
		} catch (Exception e)
		{
			// When the date is missing or cannot be parsed, no time shows, not a recycled row's
			// earlier one.
			holder.mTimeTv.setText("");
			e.printStackTrace();
		}
		
		// 设置内容
		holder.mContentTv.setText(job.getContent());
		
		// 设置点赞数
		holder.mPraiseCountTv.setText(job.getPraiseCnt()+"");
		
		List<Comment> comments = job.getComment();
		if (comments != null && comments.size() > 0)
		{
			int size = comments.size();
			if (size <= 3)
			{
				holder.mCommentTv.setVisibility(View.GONE);
			} else
			{
				holder.mCommentTv.setVisibility(View.GONE);
			}
			// The count shows all comments, while the inner list shows three at most.
			holder.mCommentCountTv.setText(size + "");

			// 设置评论
			holder.mListView.setVisibility(View.VISIBLE);

			List<Comment> comment = new ArrayList<Comment>();
			// Walks back from the end, taking at most three, and inserts each at index 0 so they
			// keep their order: with five comments, indices 4, 3 and 2 end up as [2, 3, 4].
			for (int p = size - 1, k = 0; p >= 0 && k < 3; p--, k++)
			{
				comment.add(0, comments.get(p));
			}

			// A fresh inner adapter is set on every bind, so a recycled row does not show another
			// post's comments.
			holder.mListView.setAdapter(new CommonAdapter<Comment>(getContext(), comment, R.layout.item_plaza_bask_chat)
			{
				@Override
				public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, final Comment t)
				{
					// Role "0" commenters show their anonymous name and open
					// UserCommentAllGoAwayActivity on click. Other roles show the real name and
					// open UserCommentAllEngageActivity. The 匿名 labels stand in when the chosen
					// name is empty.
					if ("0".equals(t.getCommiter().getRole()))
					{
						holder.setText(R.id.item_plaza_bask_name, t.getCommiter().getAnonyname().equals("") ? "匿名:" : t.getCommiter().getAnonyname() + ":");
					} else
					{
						holder.setText(R.id.item_plaza_bask_name, t.getCommiter().getName().equals("") ? "匿名公司:" : t.getCommiter().getName() + ":");
					}
					holder.setText(R.id.item_plaza_bask_content, t.getContent());
					holder.getView(R.id.item_plaza_bask_name).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if ("0".equals(t.getCommiter().getRole()))
							{
								MyShaiCaoAdapter.this.getContext().startActivity(new Intent(MyShaiCaoAdapter.this.getContext(), UserCommentAllGoAwayActivity.class).putExtra("commiter", t.getCommiter()));
							} else
							{
								MyShaiCaoAdapter.this.getContext().startActivity(new Intent(MyShaiCaoAdapter.this.getContext(), UserCommentAllEngageActivity.class).putExtra("commiter", t.getCommiter()));
							}
						}
					});
				}
			});
		}else
		{
			// Without comments the count reads 0 and the inner list is hidden, so a recycled row
			// drops its old comments.
			holder.mCommentCountTv.setText("0");
			holder.mCommentTv.setVisibility(View.GONE);
			holder.mListView.setVisibility(View.GONE);
		}
		
		holder.mBaskLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		
		holder.mCommentLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		// The share row is hidden, yet its listener still passes this row's job and the value 3 to
		// PlazaListener.onShareClick.
		holder.mShareLl.setVisibility(View.GONE);
		holder.mShareLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onShareClick(v, job, 3);
			}
		});
		holder.mCommentTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		return convertView;
	}

	@Override
	protected void onLastItemVisible()
	{

	}

	static class ViewHolder
	{
		RoundAngleImageView mHeadIv;
		TextView mNameTv;
		TextView mTimeTv;
		RelativeLayout mBaskLl;
		TextView mContentTv;
		TextView mPraiseCountTv;
		TextView mCommentCountTv;
		ImageView mBackgroundIv;

		LinearLayout mPraiseLl;
		LinearLayout mCommentLl;
		LinearLayout mChatLl;
		LinearLayout mShareLl;
		ExpandableHeightListView mListView;
		LinearLayout mCommentTv;

		ImageView mTitleTv;
	}

	/**
	 * Each call builds a new options object that asks the image loader to cache in memory and on
	 * disk.
	 */
	static DisplayImageOptions cacheImage()
	{
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void addAll(List<? extends Job> list)
	{
		if (list != null)
		{
			// Removes null posts from the given list itself, walking backwards so a removal does
			// not shift indices still to visit; the list must allow removal if it holds nulls. A
			// null list adds nothing.
			for (int i = list.size() - 1; i >= 0; i--)
			{
				Job job = list.get(i);
				if (job == null)
				{
					list.remove(i);
				}
			}
			super.addAll(list);
		}
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getTop()
	{
		return top;
	}

	public void setTop(int top)
	{
		this.top = top;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public boolean isLastPage()
	{
		return isLastPage;
	}

	public void setIsLastPage(boolean isLastPage)
	{
		this.isLastPage = isLastPage;
	}

	/**
	 * Moves to the next page number; pageReset returns to page 0 and clears the last-page flag so
	 * loading can start over.
	 */
	public void pageAdd()
	{
		this.page = page + 1;
	}

	public void pageReset()
	{
		this.page = 0;
		this.isLastPage = false;
	}
}
