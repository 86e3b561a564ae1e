/*
 * Builds the list rows for job posts: each row shows the publisher's name, industry and logo, the
 * job's image, details and a relative publish time, its tags, action buttons, and a preview of up
 * to three comments with a reply dialog. getConvertView inflates a row once, caches its views in a
 * ViewHolder kept on the view's tag, and rebinds every field and click handler each time the row
 * is reused. addAll drops null jobs and jobs without a publisher before passing the list to the
 * base adapter. The page, position and top fields are kept only for callers, through their
 * accessors.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.ActivityEngageInfo;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.ui.UserAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.entity.UserInfo;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.ui.comment.NetComment;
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

public class EngageAdapter extends BaseAdapter<Job> {
	private Activity mActivity;
	/**
	 * These four fields are only read and written through the accessors below; row binding never
	 * uses them. The position parameter of getConvertView hides this field inside that method.
	 */
	private int position = 0;
	private int top = 0;
	private int page = 0;
	private boolean isLastPage = false;

	public EngageAdapter(Activity activity, List<Job> list) {
		super(activity, list);
		mActivity = activity;
	}

	@Override
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	protected View getConvertView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; a recycled row gets the same
		// holder back from its tag, so any setup done here runs once per row view, not once per
		// item.
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.plaza_engage_item,
					parent, false);
			holder = new ViewHolder();
			holder.mAboutEt = (TextView) convertView.findViewById(R.id.about_content);
			holder.mTagGv = (ExpandableHeightGridView) convertView
					.findViewById(R.id.tag_gv);
			holder.mTagGv.setExpanded(true);
			holder.mCollectIv = (ImageView) convertView
					.findViewById(R.id.id_plaza_iv_collect);
			holder.mPraiseLl = (LinearLayout) convertView
					.findViewById(R.id.id_plaza_ll_praise);
			holder.mCommentLl = (LinearLayout) convertView
					.findViewById(R.id.id_plaza_ll_comment);
			holder.mChatLl = (LinearLayout) convertView
					.findViewById(R.id.id_plaza_ll_chat);
			holder.mShareLl = (LinearLayout) convertView
					.findViewById(R.id.id_plaza_ll_share);
			holder.mEditLl = (RelativeLayout) convertView
					.findViewById(R.id.id_engage_ll_edit);
			// The edit area's height is fixed to AppConstants.IMAGE_HIGH once, when the row is
			// inflated.
			holder.mEditLl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
			holder.mListView = (ExpandableHeightListView) convertView
					.findViewById(R.id.id_plaza_engage_lv);
			holder.mListView.setExpanded(true);
			holder.mCommentTv = (LinearLayout) convertView
					.findViewById(R.id.id_plaza_engage_tv);
			holder.mAddressTv = (TextView) convertView
					.findViewById(R.id.id_engage_address);
			holder.mSalaryTv = (TextView) convertView
					.findViewById(R.id.id_engage_salary);
			holder.mWorkTimeTv = (TextView) convertView
					.findViewById(R.id.id_engage_work_time);
			holder.mDomainTv = (TextView) convertView
					.findViewById(R.id.id_engag_job);
			holder.mSizeTv = (TextView) convertView
					.findViewById(R.id.id_engage_size);
			holder.mPraiseCountTv = (TextView) convertView
					.findViewById(R.id.id_plaza_tv_praise);
			holder.mCommentCountTv = (TextView) convertView
					.findViewById(R.id.id_plaza_comment_count);
			holder.mBackgroundIv = (ImageView) convertView
					.findViewById(R.id.id_engage_image_bg);
			holder.mHeadIv = (RoundAngleImageView) convertView
					.findViewById(R.id.id_engage_head_iv);
			holder.mCompanyTv = (TextView) convertView
					.findViewById(R.id.id_engage_company_tv);
			holder.mJobTv = (TextView) convertView
					.findViewById(R.id.id_engage_job_tv);
			holder.mNameTv = (TextView) convertView
					.findViewById(R.id.id_engage_name_tv);
			holder.mTimeTv = (TextView) convertView
					.findViewById(R.id.id_engage_time_tv);
			holder.mGridView = (ExpandableHeightGridView) convertView
					.findViewById(R.id.id_engage_gv);
			// Users whose role is 1 see no collect icon. The role is read only at inflation, so a
			// reused row keeps the visibility it was given when it was created.
			holder.mCollectIv.setVisibility(Utils.getUser().getRole() == 1 ? View.GONE
					: View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Job job = getItem(position);
		final Publisher publisher = job.getPublisher();
		// addAll already removes jobs without a publisher, but the constructor's list is not
		// filtered here, so such rows are still hidden when they are bound.
		if (publisher == null) {
			convertView.setVisibility(View.GONE);
		} else {
			// A recycled row may have been hidden for a job without a publisher.
			convertView.setVisibility(View.VISIBLE);
			holder.mCompanyTv.setText(job.getPublisher().getName());
			holder.mJobTv.setText(job.getPublisher().getIndustry());
			holder.mNameTv.setText(job.getPublisher().getUsername());
			// A new listener is made on every bind for this row's position, and all the click
			// handlers below capture it, so rebinding a recycled row replaces the old handlers
			// with ones for the new job.
			final PlazaListener mListener = new PlazaListener(mActivity,
					position);
			mListener.setACTION("REFRESH_PRAISE_COLLECT_PIN");
			String logoUrl = publisher.getLogo();
			// When there is no logo, the pending load is cancelled before the placeholder is set,
			// so a late download started for the job this row showed before cannot overwrite it.
			if (logoUrl != null && !logoUrl.isEmpty()) {
				ImageLoader
						.getInstance()
						.displayImage(
								SecretChatRestClient.BASE_URL + "app" + logoUrl,
								holder.mHeadIv, cacheImage());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.mHeadIv);
				holder.mHeadIv.setImageDrawable(null);
				holder.mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
			}
			String imageUrl = job.getImage();
			if (imageUrl != null && !imageUrl.isEmpty()) {
				ImageLoader
						.getInstance()
						.displayImage(
								(SecretChatRestClient.BASE_URL + "app" + imageUrl),
								holder.mBackgroundIv, cacheImage());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
				holder.mBackgroundIv.setImageDrawable(null);
				holder.mBackgroundIv
						.setBackgroundResource(R.drawable.ic_plaza_background);
			}
			try {
				// The format is parsed in the device's default time zone. A null or malformed
				// pubdate throws, and the catch below then clears the time text.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				long now = System.currentTimeMillis();
				String lasttime = job.getPubdate();
				Date publishDate = df.parse(lasttime);
				long last = publishDate.getTime();
				// Integer division gives whole days elapsed, plus one, so anything under 24 hours
				// counts as 1. For example, 50 hours gives 2 + 1 = 3, which falls under 4 and
				// shows as "3天内". 4 to 7 shows 一周内, 8 to 30 shows 一月内, 31 to 365 shows MM-dd, and
				// anything later shows the full date.
				long days = ((now - last) / (24 * 60 * 60 * 1000)) + 1;
				if (days < 4) {
					holder.mTimeTv.setText(Utils.getDateBefore(publishDate,
							days + "天内"));
				} else if (days < 8) {
					holder.mTimeTv.setText("一周内");
				} else if (days < 31) {
					holder.mTimeTv.setText("一月内");
				} else if (days < 366) {
					// This takes the date part of "yyyy-MM-dd HH:mm:ss" and keeps only month and
					// day.
					String[] month = lasttime.split(" ")[0].split("-");
					// For example, "2020-05-07 10:00:00" gives ["2020","05","07"] and is shown as
					// "05-07".
					holder.mTimeTv.setText(month[1] + "-" + month[2]);
				} else {
					holder.mTimeTv.setText(lasttime.split(" ")[0]);
				}
			} catch (Exception e) {
			   e.printStackTrace();
			   holder.mTimeTv.setText("");
			}
			holder.mSizeTv.setText(job.getCompanysize());
			holder.mAddressTv.setText(job.getCity());
			holder.mSalaryTv.setText(job.getWage());
			holder.mWorkTimeTv.setText(job.getYears());
			holder.mDomainTv.setText(job.getJob());
			holder.mPraiseCountTv.setText("" + job.getPraiseCnt());
			holder.mCommentCountTv.setText(job.getCommentCnt() == null ? "0"
					: "" + job.getCommentCnt());
			// Concatenating with "" makes a null about value show as the text "null".
			holder.mAboutEt.setText(job.getAbout()+"");
			String tag = job.getTag();
			// Tags are joined with "**": "a**b" becomes ["a","b"], and a tag without the separator
			// is one item. split drops trailing empty pieces, so "a**" gives only ["a"]. The same
			// list fills both grids, each with its own item layout.
			if (tag != null && tag.length() != 0) {
				String[] label = null;
				if (tag.contains("**")) {
					label = tag.split("\\*\\*");
				} else {
					label = new String[] { tag };
				}
				List<String> lists = Arrays.asList(label);
				if (lists != null) {
					List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
					for (int i = 0; i < lists.size(); i++) {
						datas.add(new QiuTemplate(lists.get(i)));
					}
					PlazaTagAdapter mAdapter = new PlazaTagAdapter(
							getContext(), datas, R.layout.lable_grid_item);
					holder.mGridView.setAdapter(mAdapter);

					holder.mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(
							getContext(), datas, R.layout.item_tag) {
						@Override
						public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, QiuTemplate t) {
							holder.setText(R.id.tag_tv, t.getName());
						}
					});
				}
			} else {
				// Clearing both grids stops a recycled row from showing the previous job's tags.
				holder.mGridView.setAdapter(null);
				holder.mTagGv.setAdapter(null);
			}
			// The collect and praise views get their starting state from the job first; their
			// clicks then hand the view and the job to the shared listener.
			mListener.initCollect(holder.mCollectIv, job.getIsCollect());
			holder.mCollectIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onCollectClick(v, job, 1);
				}
			});
			mListener.initPraise(holder.mPraiseLl, job.getIsPraise(),
					job.getPraiseCnt());

			holder.mPraiseLl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onPraiseClick(v, job, 1);
				}
			});
			holder.mCommentLl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent(getContext(),
							CommentActivity.class);
					commentIntent.putExtra("Job", job);
					commentIntent.putExtra("type", 1);
					getContext().startActivity(commentIntent);

				}
			});
			holder.mChatLl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
					// The job's tel value is used as the chat user id. It is compared with the
					// logged-in user name so that a user cannot chat with their own post.
					String username = job.getTel();
					if(username.equals(SecretChatApplication.getInstance().getUserName()))
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.Cant_chat_with_yourself), Toast.LENGTH_SHORT).show();
					else{
					    Intent intent = new Intent(getContext(), ChatActivity.class);
					    intent.putExtra("userId", username);
					    intent.putExtra("nickName",publisher.getName());
					    // Before the chat opens, the publisher is saved as a contact with the
					    // publisher's name and logo.
					    UserInfo info = new UserInfo();
					    info.setTel(username);
					    info.setNickName(publisher.getName());
					    info.setHeadImage(publisher.getLogo());
					    new UserInfoDao(mContext).saveContact(info);
					    getContext().startActivity(intent);
					}
				}
			});
			holder.mShareLl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    mListener.onShareClick(v, job, 2);
				}
			});
			holder.mEditLl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position passed here is the row's adapter position, not the position
					// field.
					getContext().startActivity(
							new Intent(getContext(), ActivityEngageInfo.class)
									.putExtra("Job", job).putExtra("position",
											position));
				}
			});
			final List<Comment> comments = job.getComment();
			
			// The preview shows at most the first three comments, and the "more" view is shown
			// only when there are more than three. For example, 5 comments show 3, make "more"
			// visible, and set the count to "5".
			if(comments != null&&comments.size() > 0){
				int size = comments.size();
				if (size <= 3) {
					holder.mCommentTv.setVisibility(View.GONE);
				} else {
					holder.mCommentTv.setVisibility(View.VISIBLE);
					size = 3;
				}
				// The count shown is the size of the loaded comment list, and it replaces the
				// getCommentCnt value set earlier. The else branch below sets it to "0".
				holder.mCommentCountTv.setText(""+comments.size());
				holder.mListView.setVisibility(View.VISIBLE);
				List<Comment> comment = new ArrayList<Comment>();
				for (int i = 0; i < size; i++) {
					comment.add(comments.get(i));
				}
				holder.mListView
						.setAdapter(new CommonAdapter<Comment>(getContext(),
								comment, R.layout.item_plaza_engage_chat) {
							@Override
							public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, final Comment t) {
								Commiter commiter = t.getCommiter();
								CommitSider commitSider = t.getCommitSider();
								// A role of "1" shows the real name and any other role shows the
								// anonymous name. A null or empty result, or a missing commiter,
								// falls back to 匿名.
								String commiterName = "匿名";
								if (commiter != null) {
									if (commiter.getRole().equals("1")) {
										commiterName = commiter.getName();
									} else {
										commiterName = commiter.getAnonyname();
									}
									if (commiterName == null
											|| commiterName.isEmpty()) {
										commiterName = "匿名";
									}
								}
								if (commitSider != null) {
									String commitSiderName;
									if (commitSider.getRole().equals("1")) {
										commitSiderName = commitSider.getName();
									} else {
										commitSiderName = commitSider
												.getAnonyname();
									}
									if (commitSiderName == null
											|| commitSiderName.isEmpty()) {
										commitSiderName = "匿名";
									}
									// With a reply target the label reads "A回复B": both names in
									// blue and 回复 in grey. Without one, only the commenter's name
									// is shown.
									holder.setText(
											R.id.item_plaza_name,
											Html.fromHtml("<font color='#2c9de8'>"
													+ commiterName
													+ "</font><font color='#aaaaaa'>回复</font><font color='#2c9de8'>"
													+ commitSiderName
													+ "</font>"));
								} else {
									holder.setText(R.id.item_plaza_name, Html
											.fromHtml("<font color='#2c9de8'>"
													+ commiterName
													+ "</font>"));
								}
								holder.setText(R.id.item_plaza_content,
										t.getContent());
								holder.getView(R.id.item_plaza_name)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														// Commenter role "0" opens the go-away list; every
														// other role opens the engage list. A comment with no
														// commiter shows as 匿名 and opens nothing.
														if (t.getCommiter() == null)
															return;
														if (t.getCommiter()
																.getRole()
																.equals("0"))
															EngageAdapter.this.getContext()
																	.startActivity(
																			new Intent(
																					EngageAdapter.this.getContext(),
																					UserCommentAllGoAwayActivity.class)
																					.putExtra(
																							"commiter",
																							t.getCommiter()));
														else
															EngageAdapter.this.getContext()
																	.startActivity(
																			new Intent(
																					EngageAdapter.this.getContext(),
																					UserCommentAllEngageActivity.class)
																					.putExtra(
																							"commiter",
																							t.getCommiter()));
													}
												});
							}
						});
			} else {
				holder.mCommentCountTv.setText("0");
				holder.mCommentTv.setVisibility(View.GONE);
				holder.mListView.setVisibility(View.GONE);
			}

			// The "more" view opens the full comment screen with the same extras as the comment
			// button.
			holder.mCommentTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent(getContext(),
							CommentActivity.class);
					commentIntent.putExtra("Job", job);
					commentIntent.putExtra("type", 1);
					getContext().startActivity(commentIntent);
				}
			});
			holder.mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The preview holds the first three entries of job.getComment() in the same
					// order, so the clicked position indexes the full list directly.
					final Commiter commiter = job.getComment().get(position)
							.getCommiter();
					String name = ((TextView) view
							.findViewById(R.id.item_plaza_name)).getText()
							.toString().trim();
					String[] names = null;
					// For "A回复B" the part before 回复 is the commenter, and the hint reads "回复A". A
					// plain name is used whole.
					if (name.contains("回复")) {
						names = name.split("回复");
					}
					final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
					dialog.setCanceledOnTouchOutside(true);
					// The dialog is shown before its window content is set, because showing an
					// AlertDialog installs its own layout, which would replace content set
					// earlier.
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.dialog);
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					// The dialog spans the width at the bottom of the screen, keeps the soft
					// keyboard open and dims the screen behind it to half.
					params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
					params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					params.dimAmount = 0.5f;
					window.setGravity(Gravity.BOTTOM);
					window.setAttributes(params);
					final EditText content = (EditText) window
							.findViewById(R.id.content);
					content.setHint(names == null ? ("回复" + name) : ("回复" + names[0]));
					window.findViewById(R.id.sumbit).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The trimmed reply text, the job, the value 1 and the clicked
									// comment's commiter are passed to NetComment.
									new NetComment(mContext, content.getText()
											.toString().trim(), job, 1,
											commiter);
								}
							});
				}
			});
			// Tapping the publisher's logo opens UserAllEngageActivity with the job and a kind of
			// 1.
			holder.mHeadIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(
							new Intent(getContext(), UserAllEngageActivity.class).putExtra("Job", job).putExtra("kind", 1));
				}
			});
		}
		// A row hidden for a missing publisher is still returned and still takes up its position
		// in the list.
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {
	}

	static DisplayImageOptions cacheImage() {
		// Each call builds a new options object that caches images both in memory and on disk.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void addAll(List<? extends Job> list) {
		// A null list is ignored. The loop walks backwards so that removing index i never shifts
		// elements it has not visited yet: in [A, null, B] it checks B, then removes index 1, then
		// checks A. The caller's list is changed in place, so it must support remove.
		if(list!=null){
			final int size = list.size();
			for (int i = size - 1; i >= 0; i--) {
				Job job = list.get(i);
				if (job == null) {
					list.remove(i);
				} else {
					if (job.getPublisher() == null)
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
	 * pageAdd moves to the next page, and pageReset goes back to page 0 and clears the last-page
	 * flag.
	 */
	public void pageAdd() {
		this.page++;
	}
	
	public void pageReset(){
		this.page = 0;
		this.isLastPage = false;
	}
	
	/**
	 * Filled once when a row is inflated and kept on the row view's tag. mCommentTv holds the
	 * "more comments" container.
	 */
	static class ViewHolder {
		ImageView mCollectIv;
		TextView mSizeTv;
		LinearLayout mCommentTv;
		TextView mWorkTimeTv, mCommentCountTv;
		ImageView mBackgroundIv;
		LinearLayout mChatLl;
		LinearLayout mCommentLl;
		LinearLayout mPraiseLl;
		LinearLayout mShareLl;
		RelativeLayout mEditLl;
		ExpandableHeightListView mListView;
		TextView mPraiseCountTv, mAddressTv;
		TextView mSalaryTv, mDomainTv, mAboutEt;
		RoundAngleImageView mHeadIv;
		TextView mCompanyTv, mJobTv, mNameTv, mTimeTv;
		ExpandableHeightGridView mTagGv;
		ExpandableHeightGridView mGridView;
	}
}
