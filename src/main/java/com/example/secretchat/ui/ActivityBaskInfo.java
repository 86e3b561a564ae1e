package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.entity.UserInfo;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.example.secretchat.widget.RoundAngleImageView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Detail screen for a Job. The job comes either from the "Job" extra or, with action
 * REGET_JOB_DETAIL, from the server using the "jobId" and "type" extras.
 */
public class ActivityBaskInfo extends SwipeBackActivity implements
		View.OnClickListener {

	Publisher publisher;

	private TextView mContentTv;
	private ImageView mBackgroundIv;
	private RoundAngleImageView mHeadIv;
	private TextView mNameTv;
	private TextView mTimeTv;
	private ImageView mPraiseIv;
	private ImageView mCollectIv;
	private ImageView mTitleTv;

	RelativeLayout mImageRL;

	private ExpandableHeightListView mListView;

	private LinearLayout mCommentLl;

	private Button mSendBtn;
	private Button mSendForBtn;

	private Job job;

	private PlazaListener mListener;// 处理赞，收藏，分享事件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bask_info);

		initActionBar();
		initView();
		initEvent();

		String action = getIntent().getAction();

		// The "type" extra is required here in both launch modes; a missing one makes equals
		// throw.
		if (getIntent().getStringExtra("type").equals("1")) {
			mNameTv.setVisibility(View.GONE);
			mTimeTv.setVisibility(View.GONE);
		} else {
			mNameTv.setVisibility(View.VISIBLE);
			mTimeTv.setVisibility(View.VISIBLE);
		}

		if (action != null && action.equals("REGET_JOB_DETAIL")) {
			regetJobDetail();
		} else {
			job = (Job) getIntent().getExtras().get("Job");
			showBaskInfo();
		}

		// Must run after initActionBar, because it hides the praise and collect icons created
		// there.
		setViewVisable();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so comments posted in CommentActivity show on return. While the
		// job is still being fetched, job is null and nothing is sent; regetJobDetail loads
		// comments itself once parsed.
		getAllComments();
	}

	private  void getAllComments() {
		if (job != null) {
			RequestParams params = new RequestParams();
			User user = SecretChatApplication.sUser;
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("articleId", job.getId());
			// Article type 2 matches the type 2 passed to CommentActivity.
			params.put("articleType", 2);
			SecretChatRestClient.post("app/comment/getAllComments.php", params,
					new SecretChatBaseJsonHttpResponseHandler<List<Comment>, String>() {
						@Override
						public void onSuccess(JsonRet<List<Comment>> ret) {
							List<Comment> list = ret.getData();
							if (list != null && list.size() != 0) {
								// 只显示列表末尾的5条数据，保持原顺序
								List<Comment> comments = new ArrayList<Comment>();
								// With 8 comments, indices 7 down to 3 are each inserted at the
								// front, leaving items 3..7 in their original order.
								int i = list.size() - 1;
								for (int count = 0; i >= 0 && count < 5; i--, count++) {
									comments.add(0, list.get(i));
								}
								mListView
										.setAdapter(new CommonAdapter<Comment>(
												ActivityBaskInfo.this,
												comments,
												R.layout.item_engage_info_chat) {
											@Override
											public void convert(
													ViewHolder holder,
													final Comment t) {

												// Role "0" shows the anonymous name and any other
												// role shows the name. An empty name falls back to
												// "匿名:" or "匿名公司:".
												if ("0".equals(t.getCommiter().getRole())) {
													holder.setText(
															R.id.item_plaza_info_name,
															t.getCommiter()
																	.getAnonyname()
																	.equals("") ? "匿名:"
																	: t.getCommiter()
																			.getAnonyname()
																			+ ":");
												} else {
													holder.setText(
															R.id.item_plaza_info_name,
															t.getCommiter()
																	.getName()
																	.equals("") ? "匿名公司:"
																	: t.getCommiter()
																			.getName()
																			+ ":");
												}

												holder.setText(R.id.item_plaza_info_content, t.getContent());

												holder.getView(R.id.item_plaza_info_name).setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// The same role split decides which all-comments
														// screen opens.
														if (t.getCommiter().getRole().equals("0")) {
															startActivity(new Intent(getApplicationContext(), UserCommentAllGoAwayActivity.class)
																	.putExtra("commiter", t.getCommiter()));
														} else {
															startActivity(new Intent(getApplicationContext(), UserCommentAllEngageActivity.class)
																	.putExtra("commiter", t.getCommiter()));
														}
													}
												});
											}
										});
							}
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							// A null message is shown as the text "null".
							Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
						}

						@Override
						public Type getRightType() {
							// The handler parses a success body as a list of Comment and an error
							// body as a string.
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
	}

	@SuppressLint("NewApi")
	private void showBaskInfo() {

		// Everything below, including creating mListener, happens only when there is a publisher.
		// The praise, collect and share clicks rely on mListener.
		publisher = job.getPublisher();

		if (publisher != null) {
			String headImage = null;
			// Role 1 uses the name and logo; every other role uses the anonymous name and head
			// image.
			if (publisher.getRole() == 1) {
				mNameTv.setText(publisher.getName());
				headImage = publisher.getLogo();
			} else {
				headImage = publisher.getHead();
				mNameTv.setText(publisher.getAnonyname());
			}

			if (headImage != null && !headImage.isEmpty()) {
				// Image paths from the server are relative and are appended to the host prefix.
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + headImage, mHeadIv,
						cacheImage());
			} else {
				mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
			}


				String job_image = job.getImage();

				if (job_image != null && !job_image.isEmpty()) {
					ImageLoader.getInstance().displayImage(
							SecretChatRestClient.BASE_URL + "app" + job_image, mBackgroundIv,
							cacheImage());
				} else {
					mBackgroundIv
							.setBackgroundResource(R.drawable.ic_plaza_background);
				}

			if (job.getType().equals("1")) {
				mTitleTv.setImageResource(R.drawable.id_picture_shit);
			} else {
				mTitleTv.setImageResource(R.drawable.id_picture_bask);
			}

			try {

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				long nowTime = System.currentTimeMillis();
				String lastTimeStr = job.getPubdate();
				Date lastDate = sdf.parse(lastTimeStr);
				long lastTime = lastDate.getTime();

				// Counts whole elapsed days plus one, so anything under a day counts as 1. For
				// example, 30 hours gives 1 + 1 = 2, which passes "2天内".
				long time = ((nowTime - lastTime) / (1000 * 60 * 60 * 24)) + 1;

				if (time < 4) {
					mTimeTv.setText(Utils.getDateBefore(lastDate, time + "天内"));
				} else if (time < 8) {
					mTimeTv.setText("一周内");
				} else if (time < 31) {
					mTimeTv.setText("一月内");
				} else if (time < 366) {
					// From 31 to 365 days, the "yyyy-MM-dd" part of the stored string is cut down
					// to "MM-dd".
					String[] dates = lastTimeStr.split(" ")[0].split("-");
					mTimeTv.setText(dates[1] + "-" + dates[2]);
				} else {
					mTimeTv.setText(lastTimeStr.split(" ")[0]);
				}
			} catch (Exception e) {
				// If parsing fails, the time text keeps its layout value.
				e.printStackTrace();
			}

			mContentTv.setText(job.getContent());

			mListener = new PlazaListener(this,
					getIntent().getIntExtra("position", -1));
			mListener.setACTION("REFRESH_PRAISE_COLLECT_CAO");
			mListener.initPraiseInfo(mPraiseIv, job.getIsPraise());
			mListener.initCollectInfo(mCollectIv, job.getIsCollect());
		}
	}

	private void initEvent() {
		mCommentLl.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mSendForBtn.setOnClickListener(this);
		mHeadIv.setOnClickListener(this);
	}

	private void initView() {
		mContentTv = (TextView) findViewById(R.id.id_bask_content);
		mBackgroundIv = (ImageView) findViewById(R.id.id_bask_image_bg);
		mHeadIv = (RoundAngleImageView) findViewById(R.id.id_bask_head_iv);
		mNameTv = (TextView) findViewById(R.id.id_bask_name_tv);
		mTimeTv = (TextView) findViewById(R.id.id_bask_time_tv);
		mTitleTv = (ImageView) findViewById(R.id.id_bask_info_title_tv);
		mSendBtn = (Button) findViewById(R.id.id_bask_send_btn);
		mSendForBtn = (Button) findViewById(R.id.id_bask_send_for_btn);
		mCommentLl = (LinearLayout) findViewById(R.id.id_bask_info_comment_ll);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_bask_info_lv);
		mListView.setExpanded(true);
		mImageRL = (RelativeLayout) findViewById(R.id.image_rl);
		// The image area's height is fixed to AppConstants.IMAGE_HIGH, whatever the layout
		// declares.
		mImageRL.getLayoutParams().height = AppConstants.IMAGE_HIGH;
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_exit);
		actionBar.setCustomView(R.layout.actionbar_info_custom);

		mPraiseIv = (ImageView) actionBar.getCustomView().findViewById(
				R.id.id_info_praise);
		mCollectIv = (ImageView) actionBar.getCustomView().findViewById(
				R.id.id_info_collect);
		ImageView mShareIv = (ImageView) actionBar.getCustomView().findViewById(
				R.id.id_info_share);

		mPraiseIv.setOnClickListener(this);
		mCollectIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// mListener is made once the job and its publisher are there; until then a tap does nothing.
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.id_info_praise:
			mListener.onDetailPraiseClick(v, job, 2);
			break;
		case R.id.id_info_collect:
			mListener.onDetailCollectClick(v, job, 2);
			break;
		case R.id.id_info_share:
			mListener.onShareClick(v, job, 3);
			break;
		case R.id.id_bask_info_comment_ll:
			Intent commentIntent = new Intent(this, CommentActivity.class);
			commentIntent.putExtra("Job", job);
			commentIntent.putExtra("type", 2);
			startActivity(commentIntent);
			break;
		case R.id.id_bask_send_btn:
			String st2 = getResources().getString(
					R.string.Cant_chat_with_yourself);
			String username = job.getTel();
			// The post's tel is compared with the logged-in user name, and chatting with yourself
			// is refused.
			if (username.equals(SecretChatApplication.getInstance()
					.getUserName())) {
				Toast.makeText(this, st2, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 进入聊天页面
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", username);
				intent.putExtra(
						"nickName",
						publisher.getRole() == 1 ? publisher.getName()
								: publisher.getAnonyname());
				// Stores the publisher's display name and avatar under the tel, using the same
				// role split as showBaskInfo.
				UserInfo info = new UserInfo();
				info.setTel(username);
				info.setNickName(publisher.getRole() == 1 ? publisher.getName()
						: publisher.getAnonyname());
				info.setHeadImage(publisher.getRole() == 1 ? publisher.getLogo()
						: publisher.getHead());
				new UserInfoDao(this).saveContact(info);
				startActivity(intent);
			}
			break;
		case R.id.id_bask_send_for_btn:
			String st1 = getResources().getString(
					R.string.Cant_chat_with_yourself);
			String username1 = job.getTel();
			if (username1.equals(SecretChatApplication.getInstance()
					.getUserName())) {
				Toast.makeText(this, st1, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 进入聊天页面
				Intent intent1 = new Intent(this, ChatActivity.class);
				intent1.putExtra("userId", username1);
				// This is the same as the send button, except it adds isSwop = true.
				intent1.putExtra("isSwop", true);
				intent1.putExtra(
						"nickName",
						publisher.getRole() == 1 ? publisher.getName()
								: publisher.getAnonyname());
				UserInfo info = new UserInfo();
				info.setTel(username1);
				info.setNickName(publisher.getRole() == 1 ? publisher.getName()
						: publisher.getAnonyname());
				info.setHeadImage(publisher.getRole() == 1 ? publisher.getLogo()
						: publisher.getHead());
				new UserInfoDao(this).saveContact(info);
				startActivity(intent1);
			}
		default:
			break;
		}
	}

	/**
	 * Builds new options on every call, caching in both memory and on disk.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	private void regetJobDetail() {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("time", System.currentTimeMillis());

		params.put("article_id", getIntent().getStringExtra("jobId"));
		params.put("article_type", getIntent().getStringExtra("type"));

		// onSuccess is empty; a reply is handled in parseResponse, and a failure is shown.
		SecretChatRestClient.post("app/square/getArticleInfo.php", params, new BaseJsonHttpResponseHandler<Job>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, Job errorResponse) {
				Toaster.showShort(getApplicationContext(), throwable.getMessage() + "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Job response) {

			}

			@Override
			protected Job parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				try {
					// The parsed job replaces the field. Views are then filled and comments loaded
					// on the UI thread through postRunnable, since parseResponse runs on a
					// background thread.
					job = DefaultGson.get().fromJson(rawJsonData, Job.class);
					postRunnable(new Runnable() {
						@Override
						public void run() {
							showBaskInfo();
							getAllComments();
						}
					});
				} catch (Exception e) {
					// The toast is posted to the UI thread, and this worker thread returns.
					postRunnable(new Runnable() {
						@Override
						public void run() {
							Toaster.showShort(getApplicationContext(), "数据解析错误");
						}
					});
				}

				// Null is returned, so onSuccess always receives a null response.
				return null;
			}
		});
	}

	public void setViewVisable() {
		// 底部按钮栏

		if (getIntent().getBooleanExtra("hide_bottom_button", false)) {
			((LinearLayout) findViewById(R.id.bottom_button_layout))
					.setVisibility(View.GONE);
		}

		// Each hide flag defaults to false, which leaves the control visible.
		if (getIntent().getBooleanExtra("hide_praise_button", false)) {
			mPraiseIv.setVisibility(View.GONE);
		}

		if (getIntent().getBooleanExtra("hide_collect_button", false)) {
			mCollectIv.setVisibility(View.GONE);
		}

	}

}
