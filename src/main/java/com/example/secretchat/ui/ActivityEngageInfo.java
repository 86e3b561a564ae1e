/*
 * Shows the details of one job posting and the latest comments on it. The job comes from the
 * intent's "Job" extra, or, when the intent action is "REGET_JOB_DETAIL", from a server request
 * whose reply is parsed and shown later on the UI thread. onCreate builds the action bar, then the
 * views and click handlers, then the content; onResume reloads the comments each time the screen
 * returns. showEngageInfo creates mListener, and onClick ignores most taps until it exists. The
 * two send buttons save the publisher as a local contact and then open ChatActivity.
 */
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
import com.example.secretchat.adapter.PlazaTagAdapter;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.entity.UserInfo;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightGridView;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 职位详情
 */
public class ActivityEngageInfo extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Set from the intent extras or from the parsed server reply, and null until that reply
	 * arrives; getAllComments returns early while it is null.
	 */
	private Job job;
	/**
	 * Taken from job in showEngageInfo; the chat buttons read its role, names and images to build
	 * the contact.
	 */
	Publisher publisher;

	// UI
	private ImageView mBackgroundIv, mCollectIv, mPraiseIv;
	private RoundAngleImageView mHeadIv;
	private TextView mCompanytv, mJobTv, mNameTv, mTimeTv, mAddressTv,
			mSalaryTv, mWorkTimeTv, mDomainTv, mSizeTv, mAboutEt, mVisibleTv,
			mGoneTv, mPraiseCountTv, mCommentCountTv;
	private LinearLayout mCommentLl;
	// 接口监听器,处理点赞等
	private PlazaListener mListener;

	/**
	 * Both grids show the same tag list, one through PlazaTagAdapter and one through a
	 * CommonAdapter bound to item_tag.
	 */
	private ExpandableHeightGridView mGridView, mTagGv;
	private Button mSendBtn, mSendForBtn;

	private ExpandableHeightListView mListView;
	RelativeLayout mImageRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initActionBar must run before showEngageInfo and setViewVisable, because it finds
		// mPraiseIv and mCollectIv; initEvent needs the views that initView finds.
		setContentView(R.layout.activity_engage_info);
		initActionBar();
		initView();
		initEvent();
		String action = getIntent().getAction();
		// On this path job is still null here, so showEngageInfo and getAllComments run only after
		// the reply has been parsed.
		if (action != null && action.equals("REGET_JOB_DETAIL")) {
			regetJobDetail();
		} else {
			// On this path the "Job" extra is required: getExtras() or the extra being absent
			// leaves job unusable.
			job = (Job) getIntent().getExtras().get("Job");
			showEngageInfo();
		}
		// Runs after showEngageInfo so that the hide_collect_button extra overrides the role-based
		// visibility set there.
		setViewVisable();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again whenever the screen comes back, so the comment list is
		// refreshed on each return.
		getAllComments();
	}

	/*
	 * 接口 comment/getAllComments 获取所有的评论
	 * 
	 * 参数：token:String; tel:String; time:long; role:int;
	 * articleId:int; articleType:int 1为招聘信息;
	 */
	private void getAllComments() {

		// On the first onResume of the refetch path job is still null; comments are loaded after
		// parsing instead.
		if (job == null)
			return;

		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("articleId", job.getId());
		params.put("articleType", 1);

		SecretChatRestClient.post("app/comment/getAllComments.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<Comment>, String>() {

					@Override
					public void onSuccess(JsonRet<List<Comment>> ret) {
						final List<Comment> list = ret.getData();
						// A null or empty reply keeps whatever adapter the list already has.
						if (list == null || list.size() == 0)
							return;

						// 只显示最后 5 条评论
						List<Comment> comments = new ArrayList<Comment>();
						// Walks backward from the newest entry, taking at most five and inserting
						// each at the front so the order is kept; with 8 comments it takes indices
						// 7 down to 3 and yields [3,4,5,6,7].
						for (int i = list.size() - 1, k = 0; i >= 0 && k < 5; i--, k++) {
							comments.add(0, list.get(i));
						}

						mListView.setAdapter(new CommonAdapter<Comment>(
								ActivityEngageInfo.this, comments,
								R.layout.item_engage_info_chat) {
							@SuppressLint("NewApi")
							@Override
							public void convert(ViewHolder helper,
									final Comment t) {

								// Role is compared as the string "0": such commenters show their
								// anonymous name, and others their name; an empty name falls back
								// to "匿名:" or "匿名公司:".
								if ("0".equals(t.getCommiter().getRole())) {
									helper.setText(R.id.item_plaza_info_name,
											t.getCommiter().getAnonyname()
													.equals("") ? "匿名:"
													: t.getCommiter()
															.getAnonyname()
															+ ":");
								} else {
									helper.setText(R.id.item_plaza_info_name,
											t.getCommiter().getName()
													.equals("") ? "匿名公司:"
													: t.getCommiter().getName()
															+ ":");
								}

								helper.setText(R.id.item_plaza_info_content,
										t.getContent());

								helper.getView(R.id.item_plaza_info_name)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// A role "0" commenter opens
														// UserCommentAllGoAwayActivity, and any other role
														// opens UserCommentAllEngageActivity; both receive
														// the commenter as the "commiter" extra.
														if (t.getCommiter()
																.getRole()
																.equals("0")) {
															startActivity(new Intent(
																	getApplicationContext(),
																	UserCommentAllGoAwayActivity.class)
																	.putExtra(
																			"commiter",
																			t.getCommiter()));
														} else {
															startActivity(new Intent(
																	getApplicationContext(),
																	UserCommentAllEngageActivity.class)
																	.putExtra(
																			"commiter",
																			t.getCommiter()));
														}
													}
												});
							}
						});
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// Appending "" turns a null message into the text "null" instead of
						// passing null.
						Toaster.showShort(getApplicationContext(), ret
								.getMessage() + "");
					};

					// Gson target type for a successful reply; getErrorType gives the one for an
					// error reply.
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

	// 设置职位内容
	@SuppressLint("NewApi")
	private void showEngageInfo() {

		// Set before the publisher check, so the collect icon is hidden for a role 1 user even
		// when the rest is not filled.
		mCollectIv
				.setVisibility(Utils.getUser().getRole() == 1 ? View.GONE
						: View.VISIBLE);

		this.publisher = job.getPublisher();

		// Returning here leaves mListener null, so onClick then ignores praise, collect, share,
		// head and send taps.
		if (publisher == null) {
			// 加载数据失败
			return;
		}

		mCompanytv.setText(publisher.getName());
		mJobTv.setText(job.getPublisher().getIndustry());
		mNameTv.setText(publisher.getUsername());

		// 头像
		String headUrl = publisher.getLogo();
		if (headUrl != null && !headUrl.isEmpty()) {
			// Image paths are relative, so the full URL is BASE_URL followed by "app" and that
			// path.
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + headUrl, mHeadIv,
					cacheImage());
		} else {
			mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
		}

		// 背景
		String imageUrl = job.getImage();
		if (imageUrl != null && !imageUrl.isEmpty()) {
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + imageUrl,
					mBackgroundIv, cacheImage());
		} else {
			mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
		}

		// 更新时间
		try {
			// The publish date must match this pattern; on a parse failure the exception is caught
			// and the time text is left unchanged.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			long now = System.currentTimeMillis();
			String lasttime = job.getPubdate();
			Date publishDate = df.parse(lasttime);
			long last = publishDate.getTime();

			// Whole elapsed days plus one, so anything under 24 hours gives 1. At 50 hours, 50/24
			// = 2, so days is 3 and the text becomes "3天内"; at 100 hours, days is 5 and the text
			// is "一周内".
			long days = (now - last) / (3600 * 24 * 1000) + 1;

			if (days < 4) {
				mTimeTv.setText(Utils.getDateBefore(publishDate, days + "天内"));
			} else if (days < 8) {
				mTimeTv.setText("一周内");
			} else if (days < 31) {
				mTimeTv.setText("一月内");
			} else if (days < 366) {
				// For 31 to 365 days, shows only the month and day fields of the date part of the
				// publish string.
				String[] month = lasttime.split(" ")[0].split("-");
				mTimeTv.setText(month[1] + "-" + month[2]);
			} else {
				// Past 365 days, shows the whole date part without the time.
				mTimeTv.setText(lasttime.split(" ")[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 公司规模
		mSizeTv.setText(job.getCompanysize());

		// 城市
		mAddressTv.setText(job.getCity());
		// 工作待遇
		mSalaryTv.setText(job.getWage());
		// 工作年限
		mWorkTimeTv.setText(job.getYears());
		// 工作领域（主要）
		mDomainTv.setText(job.getJob());

		// 关于
		mAboutEt.setText(job.getAbout() + "");

		// Tags are one string joined by "**", escaped here because split takes a regex; "a**b"
		// gives ["a","b"], and an empty string gives one empty tag.
		String[] label = job.getTag().split("\\*\\*");

		// 用List接受数组,封装标签
		List<String> lists = Arrays.asList(label);
		List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
		for (int i = 0; i < lists.size(); i++) {
			datas.add(new QiuTemplate(lists.get(i)));
		}
		// 设置数据到Adapter
		PlazaTagAdapter mAdapter = new PlazaTagAdapter(getApplicationContext(),
				datas, R.layout.lable_grid_item);
		// 添加到Adapter
		mGridView.setAdapter(mAdapter);

		mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(this, datas,
				R.layout.item_tag) {
			@Override
			public void convert(ViewHolder helper, QiuTemplate t) {
				helper.setText(R.id.tag_tv, t.getName());
			}
		});

		// 接受点赞收藏等操作的监听器
		mListener = new PlazaListener(this, getIntent().getIntExtra("position",
				-1));
		mListener.setACTION("REFRESH_PRAISE_COLLECT_PIN");
		// 初始化点赞收藏状态
		mListener.initPraiseInfo(mPraiseIv, job.getIsPraise());
		mListener.initCollectInfo(mCollectIv, job.getIsCollect());
	}

	private void initEvent() {

		// Every view here routes to this activity's onClick, which switches on the view id.
		mCommentLl.setOnClickListener(this);

		mSendBtn.setOnClickListener(this);
		mSendForBtn.setOnClickListener(this);

		mVisibleTv.setOnClickListener(this);
		mGoneTv.setOnClickListener(this);

		mHeadIv.setOnClickListener(this);
		mCompanytv.setOnClickListener(this);
	}

	private void initView() {
		mAboutEt = (TextView) findViewById(R.id.about_content);
		mTagGv = (ExpandableHeightGridView) findViewById(R.id.tag_gv);
		mTagGv.setExpanded(true);

		mAddressTv = (TextView) findViewById(R.id.id_engage_address);
		mSalaryTv = (TextView) findViewById(R.id.id_engage_salary);
		mWorkTimeTv = (TextView) findViewById(R.id.id_engage_work_time);
		mDomainTv = (TextView) findViewById(R.id.id_engag_job);
		mSizeTv = (TextView) findViewById(R.id.id_engage_size);

		mBackgroundIv = (ImageView) findViewById(R.id.id_engage_image_bg);
		mHeadIv = (RoundAngleImageView) findViewById(R.id.id_engage_head_iv);

		mCompanytv = (TextView) findViewById(R.id.id_engage_company_tv);
		mJobTv = (TextView) findViewById(R.id.id_engage_job_tv);
		mNameTv = (TextView) findViewById(R.id.id_engage_name_tv);
		mTimeTv = (TextView) findViewById(R.id.id_engage_time_tv);

		mGridView = (ExpandableHeightGridView) findViewById(R.id.id_engage_gv);
		mVisibleTv = (TextView) findViewById(R.id.id_engage_about_visible_tv);
		mGoneTv = (TextView) findViewById(R.id.id_engage_about_gone_tv);
		mSendBtn = (Button) findViewById(R.id.id_engage_send_btn);
		mSendForBtn = (Button) findViewById(R.id.id_engage_send_for_btn);

		mCommentLl = (LinearLayout) findViewById(R.id.id_engage_info_comment_ll);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_engage_info_lv);
		mListView.setExpanded(true);

		mImageRl = (RelativeLayout) findViewById(R.id.image_rl);
		// Set on the existing layout params before the first layout pass, so the header height
		// applies from the start.
		mImageRl.getLayoutParams().height = AppConstants.IMAGE_HIGH;
	}

	private void initActionBar() {

		ActionBar actionBar = getSupportActionBar();
		// 显示返回图标，并使其可点击
		actionBar.setHomeButtonEnabled(true);
		// 显示图标和自定义视图
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(R.drawable.ic_exit);
		actionBar.setCustomView(R.layout.actionbar_info_custom);
		// These icons live in the action bar's custom view, so they are looked up here rather than
		// in initView.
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

	/**
	 * 响应点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The home icon finishes the activity and still falls through to the superclass call.
		case android.R.id.home:
			// 返回
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// mListener is made once the job and its publisher are there; until then a tap on what
		// needs them does nothing.
		if (mListener == null && v != mVisibleTv && v != mGoneTv) {
			return;
		}
		switch (v.getId()) {

		// 握手
		case R.id.id_info_praise:
			mListener.onDetailPraiseClick(v, job, 1);
			break;

		// 匿藏
		case R.id.id_info_collect:
			mListener.onDetailCollectClick(mCollectIv, job, 1);
			break;

		case R.id.id_info_share:
			mListener.onShareClick(v, job, 2);
			break;

		// 职位作者
		case R.id.id_engage_head_iv:
			// 查看该职位的所有招聘
			startActivity(new Intent(getApplicationContext(),
					UserAllEngageActivity.class).putExtra("Job", job));
			break;
		// The two labels swap visibility; in this code only they change, not the about text.
		case R.id.id_engage_about_visible_tv:
			mVisibleTv.setVisibility(View.GONE);
			mGoneTv.setVisibility(View.VISIBLE);
			break;
		case R.id.id_engage_about_gone_tv:
			mVisibleTv.setVisibility(View.VISIBLE);
			mGoneTv.setVisibility(View.GONE);
			break;
		// 查看所有的留言
		case R.id.id_engage_info_comment_ll:
			Intent commentIntent = new Intent(this, CommentActivity.class);
			commentIntent.putExtra("Job", job);
			commentIntent.putExtra("type", 1);
			startActivity(commentIntent);
			break;

		// 进入速聘，存储数据库
		case R.id.id_engage_send_btn:
			String st2 = getResources().getString(
					R.string.Cant_chat_with_yourself);
			// 进入聊天页面
			String username = job.getTel(); // 聊天用户ID
			// Chatting is refused when the job's phone number matches the current user's name.
			if (username.equals(SecretChatApplication
					.getInstance().getUserName())) {
				Toast.makeText(this, st2, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", username);
				// A role 1 publisher is named by company name and logo; any other role uses the
				// anonymous name and head image.
				intent.putExtra("nickName", publisher.getRole() == 1 ? publisher.getName() : publisher.getAnonyname());

				UserInfo info=new UserInfo();
				info.setTel(username);
				info.setNickName(publisher.getRole() == 1 ? publisher.getName() : publisher.getAnonyname());
				info.setHeadImage(publisher.getRole() == 1 ? publisher.getLogo() : publisher.getHead());
				// The contact is stored before the chat opens, using the same name and image rules
				// as the extra.
				new UserInfoDao(this).saveContact(info);

				startActivity(intent);
			}

			break;
		// 进入速售
		case R.id.id_engage_send_for_btn:
			String st1 = getResources().getString(
					R.string.Cant_chat_with_yourself);
			// 进入聊天页面
			String name = job.getTel(); // 聊天用户ID
			// Same flow as the other send button, except that the chat intent also carries isSwop
			// = true.
			if (name.equals(SecretChatApplication
					.getInstance().getUserName())) {
				Toast.makeText(this, st1, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", name);
				// 设置速售参数
				intent.putExtra("isSwop", true);
				intent.putExtra("nickName", publisher.getRole() == 1 ? publisher.getName() : publisher.getAnonyname());

				UserInfo info=new UserInfo();
				info.setTel(name);
				info.setNickName(publisher.getRole() == 1 ? publisher.getName() : publisher.getAnonyname());
				info.setHeadImage(publisher.getRole() == 1 ? publisher.getLogo() : publisher.getHead());
				new UserInfoDao(this).saveContact(info);
				

				startActivity(intent);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 图片加载缓冲
	 */
	static DisplayImageOptions cacheImage() {

		// A new options object is built on each call, caching images both in memory and on disk.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	private void regetJobDetail() {

		User user = Utils.getUser();

		RequestParams params = new RequestParams();

		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("time", System.currentTimeMillis());
		// Both ids are read as strings from the "jobId" and "type" extras and sent under
		// underscore names.
		params.put("article_id", getIntent().getStringExtra("jobId"));
		params.put("article_type", getIntent().getStringExtra("type"));

		SecretChatRestClient.post("app/square/getArticleInfo.php", params,
				new BaseJsonHttpResponseHandler<Job>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, Job errorResponse) {
						Toaster.showShort(getApplicationContext(), throwable.getMessage() + "");
					}

					// Left empty: the reply is handled in parseResponse.
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Job response) {

					}

					@Override
					protected Job parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {

						try {
							// The whole raw reply is parsed as a Job and assigned on the parsing
							// thread, before any UI work.
							job = DefaultGson.get().fromJson(rawJsonData,
									Job.class);
							// All view updates go through postRunnable so that the views are
							// touched on the handler's thread.
							postRunnable(new Runnable() {

								@Override
								public void run() {

									// 设置内容
									showEngageInfo();
									// Called after showEngageInfo, as in onCreate, so that the
									// hide flags win over the role-based collect visibility.
									setViewVisable();
									getAllComments();
								}
							});
						} catch (Exception e) {
							// The toast is posted to the UI thread, and this worker thread returns.
							postRunnable(new Runnable() {

								@Override
								public void run() {
									Toaster.showShort(getApplicationContext(),
											"数据解析错误");
								}
							});
						}
						// onSuccess is empty, so a reply is handled in this method and the returned
						// value is not used.
						return null;
					}
				});
	}

	public void setViewVisable() {
		// Each flag defaults to false, so when the extras are absent all views stay visible.
		if (getIntent().getBooleanExtra("hide_bottom_button", false)) {
			((LinearLayout) findViewById(R.id.bottom_button_layout))
					.setVisibility(View.GONE);
		}
		if (getIntent().getBooleanExtra("hide_praise_button", false)) {

			mPraiseIv.setVisibility(View.GONE);
		}
		if (getIntent().getBooleanExtra("hide_collect_button", false)) {
			mCollectIv.setVisibility(View.GONE);
		}

	}
}
