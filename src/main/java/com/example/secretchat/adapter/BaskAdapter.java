/*
 * Binds feed posts (Job items) to list rows, each showing the publisher's avatar, a background
 * image, the post text, a relative publish time, a praise count and up to three comment previews
 * in a nested list. getConvertView builds or reuses a ViewHolder and fills it from the Job and its
 * Publisher. It then wires click handlers that open the post detail, the comment screen, a reply
 * dialog, a chat or a commenter's history. Praise and share clicks go to a PlazaListener made for
 * each row. addAll drops items without a publisher before they reach the base list, and the page
 * fields let a caller track paging.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.CommitSider;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.ActivityBaskInfo;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.entity.UserInfo;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.ui.comment.NetComment;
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
 * Rows are bound by overriding getConvertView of the base adapter, which supplies getItem,
 * getInflater and getContext.
 */
public class BaskAdapter extends BaseAdapter<Job> {

	/**
	 * Only callers use these, through the getters and setters below; no method in this adapter
	 * reads position or top.
	 */
	private int position = 0, top = 0;
	/**
	 * page counts from 0. pageAdd increments it, and pageReset sets it back to 0 and clears
	 * isLastPage at the same time.
	 */
	private int page = 0;
	private boolean isLastPage = false;
	/**
	 * Holds the same object as the base context, typed as an Activity because the
	 * AlertDialog.Builder in the reply dialog is given it.
	 */
	private Activity mActivity;

	public BaskAdapter(Activity context, List<Job> data) {
		super(context, data);
		this.mActivity = context;
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	protected View getConvertView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated and looked up only for a new row; a recycled row takes the holder
		// from its tag, so anything set only in this branch (the expanded list, the background
		// height) stays in place across rebinds.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.plaza_bask_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mPraiseLl = (LinearLayout) convertView
					.findViewById(R.id.id_bask_ll_praise);
			viewHolder.mCommentLl = (LinearLayout) convertView
					.findViewById(R.id.id_bask_ll_comment);
			viewHolder.mChatLl = (LinearLayout) convertView
					.findViewById(R.id.id_bask_ll_chat);
			viewHolder.mShareLl = (LinearLayout) convertView
					.findViewById(R.id.id_bask_ll_share);
			viewHolder.mListView = (ExpandableHeightListView) convertView
					.findViewById(R.id.id_plaza_bask_lv);
			viewHolder.mListView.setExpanded(true);
			viewHolder.mCommentTv = (LinearLayout) convertView
					.findViewById(R.id.id_plaza_bask_tv);
			viewHolder.mBaskLl = (RelativeLayout) convertView
					.findViewById(R.id.id_plaza_bask_ll);
			// The background block gets a fixed height from AppConstants.IMAGE_HIGH, set once when
			// the row is created.
			viewHolder.mBaskLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
			viewHolder.mContentTv = (TextView) convertView
					.findViewById(R.id.id_bask_content);
			viewHolder.mPraiseCountTv = (TextView) convertView
					.findViewById(R.id.id_plaza_tv_praise);
			viewHolder.mCommentCountTv = (TextView) convertView
					.findViewById(R.id.id_bask_comment_count);
			viewHolder.mBackgroundIv = (ImageView) convertView
					.findViewById(R.id.id_bask_image_bg);
			viewHolder.mHeadIv = (RoundAngleImageView) convertView
					.findViewById(R.id.id_bask_head_iv);
			viewHolder.mNameTv = (TextView) convertView
					.findViewById(R.id.id_bask_name_tv);
			viewHolder.mTimeTv = (TextView) convertView
					.findViewById(R.id.id_bask_time_tv);
			viewHolder.mTitleTv = (ImageView) convertView
					.findViewById(R.id.id_bask_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Job job = this.getItem(position);
		final Publisher publisher = job.getPublisher();
		// A job with no publisher is hidden rather than bound, because every field below reads the
		// publisher.
		if (publisher == null) {
			convertView.setVisibility(View.GONE);
		} else {

			// A new listener is made on each bind and tied to this row position, so its praise and
			// share handling acts on this job; the action string is passed through to it.
			final PlazaListener mListener = new PlazaListener(mActivity,
					position);
			mListener.setACTION("REFRESH_PRAISE_COLLECT_CAO");

			String url = null;
			// Role "1" uses the publisher logo as the avatar; any other role, null included, uses
			// the head image.
			if (job.getRole() != null && job.getRole().equals("1")) {
				url = publisher.getLogo();
			} else {
				url = publisher.getHead();
			}

			// Relative image paths are joined to the server base URL plus "app".
			if (url != null && !url.isEmpty()) {
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + url, viewHolder.mHeadIv,
						cacheImage());
			} else {
				// Cancelling the pending load matters for recycled rows: without it, an image an
				// earlier row started loading could land in this view after the placeholder is
				// set.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.mHeadIv);
				viewHolder.mHeadIv.setImageDrawable(null);
				viewHolder.mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
			}

			// url is reused for the post's own background image, which is handled the same way
			// with its own placeholder.
			url = job.getImage();

			if (url != null && !url.isEmpty()) {
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + url,
						viewHolder.mBackgroundIv, cacheImage());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.mBackgroundIv);
				viewHolder.mBackgroundIv.setImageDrawable(null);
				viewHolder.mBackgroundIv
						.setBackgroundResource(R.drawable.ic_plaza_background);
			}

			// 显示名称或匿名，显示图标
			final String type = job.getType();
			if (type.equals("1")) {
				viewHolder.mNameTv.setText(publisher.getAnonyname());
				viewHolder.mNameTv.setVisibility(View.GONE);
				viewHolder.mTimeTv.setVisibility(View.GONE);
				viewHolder.mTitleTv.setImageResource(R.drawable.id_picture_shit);
			} else {
				viewHolder.mNameTv.setVisibility(View.VISIBLE);
				viewHolder.mTimeTv.setVisibility(View.VISIBLE);
				viewHolder.mTitleTv.setImageResource(R.drawable.id_picture_bask);
				viewHolder.mNameTv.setText(publisher.getName());
			}
			// 显示日期
			try {
				// A new formatter is made on each bind. The pubdate must match this pattern, or
				// the catch below clears the time.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				long now = System.currentTimeMillis();
				String lasttime = job.getPubdate();
				Date publishDate = df.parse(lasttime);
				long last = publishDate.getTime();
				// days is whole elapsed days plus one. A post 36 hours old gives 1 + 1 = 2 and the
				// within-2-days label. One 10 days old gives 11 and the month label. A post dated
				// one hour ahead gives 0 + 1 = 1, because integer division truncates toward zero.
				long days = ((now - last) / (1000 * 60 * 60 * 24)) + 1;
				if (days < 4) {
					viewHolder.mTimeTv.setText(Utils.getDateBefore(publishDate,
							"" + days + "天内"));
				} else if (days < 8) {
					viewHolder.mTimeTv.setText("一周内");
				} else if (days < 31) {
					viewHolder.mTimeTv.setText("一月内");
				} else if (days < 366) {
					// Up to a year, only month and day show, taken from the date part split on
					// "-"; older posts show the whole date part.
					String[] month = lasttime.split(" ")[0].split("-");
					viewHolder.mTimeTv.setText(month[1] + "-" + month[2]);
				} else {
					viewHolder.mTimeTv.setText(lasttime.split(" ")[0]);
				}
			} catch (Exception e) {
				// A null or unparsable pubdate shows no time, not a recycled row's earlier one.
				viewHolder.mTimeTv.setText("");
				e.printStackTrace();
			}

			viewHolder.mContentTv.setText(job.getContent());
			viewHolder.mPraiseCountTv.setText(job.getPraiseCnt() + "");

			// phone is the post author's tel, compared below with each commenter's tel to label
			// the author.
			final List<Comment> comments = job.getComment();
			final String phone = job.getTel();
			// With no comments the count reads 0, and both the preview list and the more-link are
			// hidden.
			if (comments == null || comments.size() <= 0) {
				viewHolder.mCommentCountTv.setText("0");
				viewHolder.mCommentTv.setVisibility(View.GONE);
				viewHolder.mListView.setVisibility(View.GONE);
			} else {
				int size = comments.size();
				// At most three comments are previewed. The more-link (mCommentTv) shows only when
				// more than three exist, while the count shows the full total: 5 comments give
				// count 5, three previews and a visible link.
				if (size <= 3) {
					viewHolder.mCommentTv.setVisibility(View.GONE);
				} else {
					viewHolder.mCommentTv.setVisibility(View.VISIBLE);
					size = 3;
				}
				viewHolder.mCommentCountTv.setText(comments.size() + "");
				viewHolder.mListView.setVisibility(View.VISIBLE);
				// The first size comments are copied in order, so a nested row position also
				// indexes job.getComment() in the item click handler below.
				List<Comment> comment = new ArrayList<Comment>();
				for (int index = 0; index < size; index++) {
					comment.add(comments.get(index));
				}
				// A new nested adapter is set on every bind, so a recycled row never shows another
				// job's comments.
				viewHolder.mListView
						.setAdapter(new CommonAdapter<Comment>(getContext(),
								comment, R.layout.item_plaza_bask_chat) {
							@Override
							public void convert(
									com.example.secretchat.adapter.utils.ViewHolder holder,
									final Comment t) {
								TextView view = holder
										.getView(R.id.item_plaza_bask_name);
								Commiter commiter = t.getCommiter();
								CommitSider commitSider = t.getCommitSider();
								// A commenter with role "1" shows the name, others the anonymous
								// name. A null or empty result falls back to anonymous, and a tel
								// equal to the post's tel replaces either one with the author
								// label.
								String commiterName = "匿名";
								if (commiter != null) {
									if ("1".equals(commiter.getRole())) {
										commiterName = commiter.getName();
									} else {
										commiterName = commiter.getAnonyname();
									}
									if (commiterName == null|| commiterName.isEmpty()) {
										commiterName = "匿名";
									}

									if (phone != null
											&& phone.equals(t
													.getCommiter().getTel())) {
										commiterName = "楼主";
									}
								}
								// With a reply target, the row reads commenter, reply word,
								// target, with the names in blue and the reply word in grey;
								// without one it shows just the commenter in blue.
								if (commitSider != null) {
									String commitSiderName;
									if ("1".equals(commitSider.getRole())) {
										commitSiderName = commitSider.getName();
									} else {
										commitSiderName = commitSider.getAnonyname();
									}
									if (commitSiderName == null
											|| commitSiderName.isEmpty()) {
										commitSiderName = "匿名";
									}
									if (phone != null
											&& phone.equals(t.getCommitSider()
													.getTel())) {
										commitSiderName = "楼主";
									}
									holder.setText(
											R.id.item_plaza_bask_name,
											Html.fromHtml(
													"<font color='#2c9de8'>"+ commiterName + "</font>"
													+"<font color='#aaaaaa'>回复</font>"
													+ "<font color='#2c9de8'>"
													+ commitSiderName
													+ "</font>"));
								} else {
									holder.setText(
											R.id.item_plaza_bask_name,
											Html.fromHtml(
													"<font color='#2c9de8'>"
															+ commiterName
															+ "</font>"));
								}
								holder.setText(R.id.item_plaza_bask_content,t.getContent());
								
								// The listener sits on the name view itself, so a tap on the name
								// is handled here and not by the nested list's item click.
								holder.getView(R.id.item_plaza_bask_name)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// Tapping a name opens that commenter's history only
														// on posts that are not type "1", and not for an absent
														// commenter, shown as anonymous. Role "0" opens the
														// go-away screen; any other role opens the engage
														// screen.
														if (!type.equals("1") && t.getCommiter() != null) {
															if ("0".equals(t.getCommiter()
																	.getRole())) {
																BaskAdapter.this.getContext().startActivity(
																						new Intent(
																								BaskAdapter.this.getContext(),
																								UserCommentAllGoAwayActivity.class)
																								.putExtra("commiter", t.getCommiter()));
															}else {
																BaskAdapter.this.getContext().startActivity(
																						new Intent(
																								BaskAdapter.this.getContext(),
																								UserCommentAllEngageActivity.class)
																								.putExtra("commiter", t.getCommiter()));
															}
														}
													}
												});
							}
						});

			}

			// The background block opens the post detail with the whole job, this row position and
			// the type.
			viewHolder.mBaskLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getContext().startActivity(
							new Intent(getContext(), ActivityBaskInfo.class)
									.putExtra("Job", job)
									.putExtra("position", position)
									.putExtra("type", type));
				}
			});
			// initPraise gets the job's praise flag and count. The praise click passes 2, the same
			// value the comment screens below receive as their type.
			mListener.initPraise(viewHolder.mPraiseLl, job.getIsPraise(),
					job.getPraiseCnt());
			viewHolder.mPraiseLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onPraiseClick(v, job, 2);
				}
			});
			// The comment button and the more-link below both open the comment screen with the job
			// and type 2.
			viewHolder.mCommentLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent(getContext(),
							CommentActivity.class);
					commentIntent.putExtra("Job", job);
					commentIntent.putExtra("type", 2);
					getContext().startActivity(commentIntent);
				}
			});
			viewHolder.mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							final Commiter commiter = job.getComment()
									.get(position).getCommiter();
							// An absent commenter, shown as anonymous, has no id to reply to.
							if (commiter == null) {
								return;
							}
							// The name is read back from the rendered row. A "A回复B" label is split
							// on the reply word so the hint names only the commenter: it gives
							// names ["A", "B"] and the hint "回复A".
							String name = ((TextView) view
									.findViewById(R.id.item_plaza_bask_name))
									.getText().toString().trim();
							String[] names = null;
							if(name.contains("回复")){
								names = name.split("回复");
							}
							// The dialog is shown first, and then its window gets the custom
							// layout and attributes: full width, wrapped height, docked at the
							// bottom, keyboard shown and the background dimmed by half.
							final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							Window window = dialog.getWindow();
							
							window.setContentView(R.layout.dialog);
							WindowManager.LayoutParams params = window.getAttributes();  
							params.width = WindowManager.LayoutParams.MATCH_PARENT;  
							params.height = WindowManager.LayoutParams.WRAP_CONTENT;
							params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
							// Assigning flags replaces every other window flag, leaving only the
							// dim.
							params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
							params.dimAmount = 0.5f;
							window.setGravity(Gravity.BOTTOM);
							window.setAttributes(params);
							
							final EditText content = (EditText) window.findViewById(R.id.content);
							content.setHint(names == null?"回复"
									+ name:"回复"+names[0]);
							window.findViewById(R.id.sumbit).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Submit closes the dialog and hands the trimmed text, the
									// job, type 2 and the replied-to commenter to NetComment;
									// empty text is passed on unchecked.
									dialog.dismiss();
									new NetComment(mContext,content.getText().toString().trim(), job, 2, commiter);
								}
							});
						}
					});
			
			viewHolder.mChatLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String username = job.getTel();
					// The post tel is used as the chat user id: a post without one has no one to
					// chat with. A post by the logged-in user shows a toast instead of opening a chat.
					if (username == null)
						return;
					if (username.equals(SecretChatApplication.getInstance()
							.getUserName()))
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.Cant_chat_with_yourself), Toast.LENGTH_SHORT)
								.show();
					else {
						// The chat gets the tel as user id and a display name chosen by the role
						// rule: role 1 uses the name and logo, others the anonymous name and head.
						// The contact is saved through UserInfoDao before the chat starts.
						Intent intent = new Intent(getContext(),
								ChatActivity.class);
						intent.putExtra("userId", username);
						intent.putExtra("nickName",
								publisher.getRole() == 1 ? publisher.getName() : publisher.getAnonyname());
						UserInfo userInfo = new UserInfo();
						userInfo.setTel(username);
						userInfo.setNickName(publisher.getRole() == 1 ? publisher.getName()
								: publisher.getAnonyname());
						userInfo.setHeadImage(publisher.getRole() == 1 ? publisher.getLogo()
								: publisher.getHead());
						UserInfoDao userInfoDao = new UserInfoDao(mContext);
						userInfoDao.saveContact(userInfo);

						getContext().startActivity(intent);
					}
				}
			});
			viewHolder.mShareLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Share passes 3 where praise passed 2.
					mListener.onShareClick(v, job, 3);
				}
			});
			viewHolder.mCommentTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent(getContext(),
							CommentActivity.class);
					commentIntent.putExtra("Job", job);
					commentIntent.putExtra("type", 2);
					getContext().startActivity(commentIntent);
				}
			});
			viewHolder.mHeadIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}

	/**
	 * Nothing is loaded when the last item becomes visible; a caller drives paging through the
	 * page fields.
	 */
	@Override
	protected void onLastItemVisible() {
	}

	/**
	 * Fresh options are built on each call; images are cached in memory and on disk, so rebinding
	 * a row reuses an image that is already loaded.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	/**
	 * Filters in place from the end, so a removal never shifts indexes still to visit. Null jobs
	 * and jobs without a publisher are removed from the caller's own list, so that list must
	 * support remove: [A, null, B with no publisher] leaves [A]. A null list is ignored.
	 */
	@Override
	public void addAll(List<? extends Job> data) {
		if(data != null){
			for (int i = data.size() - 1; i >= 0; i--) {
				Job job = data.get(i);
				if( job == null ){
					data.remove(i);
				}else{
					 if(job.getPublisher() == null){
						 data.remove(i);
					 }
				}
			}
			super.addAll(data);
		}
	}
	
	
	/**
	 * Holds the views of one row, found once at inflation and kept in the row's tag. mCommentTv is
	 * the more-comments layout and mTitleTv the title icon.
	 */
	static class ViewHolder {
		LinearLayout mPraiseLl, mCommentLl, mChatLl, mShareLl, mCommentTv;
		ExpandableHeightListView mListView;
		ImageView mBackgroundIv, mTitleTv;
		TextView mNameTv, mTimeTv, mContentTv, mPraiseCountTv, mCommentCountTv;
		RoundAngleImageView mHeadIv;
		RelativeLayout mBaskLl;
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
	 * Called by the caller after a page loads; nothing here checks isLastPage first.
	 */
	public void pageAdd() {

		++page;
	}

	public void pageReset() {
		this.page = 0;
		this.isLastPage = false;
	}
}
