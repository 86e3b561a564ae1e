/*
 * Shows the detail page of one Job post, taking the Job from the intent's "Job" extra or, when the
 * intent action is "REGET_JOB_DETAIL", fetching it from the server by the "jobId" and "type"
 * extras. onCreate builds the views and click wiring before any job is known. showGoAwayinfo then
 * fills the page from the shared job and publisher fields and creates mListener, which onClick
 * needs for the praise, collect, share and related actions. Comments are loaded in onResume and
 * again after a refetch, and only the newest five are shown. Boolean intent extras can hide the
 * bottom buttons and the praise and collect icons.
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

public class ActivityGoAwayInfo extends SwipeBackActivity implements
		View.OnClickListener {

	private TextView mNameTv, mTimeTv, mAboutEt, mAddressTv, mSalaryTv,
			mWorkTimeTv, mDomainTv, mJobTv, mVisibleTv, mGoneTv;
	/**
	 * mPraiseIv and mCollectIv come from the custom action bar view, so initActionBar must run
	 * before showGoAwayinfo and setViewVisable touch them.
	 */
	private ImageView mCollectIv, mPraiseIv, mBackgroundIv;
	/**
	 * Both grids are given the same tag list: mGridView through PlazaTagAdapter, mTagGv through a
	 * plain CommonAdapter.
	 */
	private ExpandableHeightGridView mTagGv, mGridView ;
	private RoundAngleImageView mHeadIv;
	private LinearLayout mCommentLl;
	private Button mSendBtn, mSendForBtn;
	RelativeLayout mImageRl;
	/**
	 * Stays null until showGoAwayinfo runs with a non-null publisher; onClick relies on that to
	 * ignore taps that need the job.
	 */
	private PlazaListener mListener;
	/** 评论列表 */
	private ExpandableHeightListView mListView;

	/** 一条招聘 */
	private Job job;
	
	/**
	 * Set by showGoAwayinfo and read by the two chat buttons for the nickname and head image.
	 */
	Publisher publisher ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_away_info);
		// initActionBar and initView must come before initEvent, which registers listeners on the
		// views they look up.
		initActionBar();
		initView();
		initEvent();
		String action = getIntent().getAction();
		// On the refetch path job stays null until the response is parsed, so the first
		// getAllComments from onResume does nothing.
		if(action !=  null && action.equals("REGET_JOB_DETAIL")){
			 regetJobDetail();
		}else {
			// The non-refetch path requires the intent to carry a Job under the "Job" extra key.
			job = (Job) getIntent().getExtras().get("Job");
			showGoAwayinfo();
		}
		
		// Hide flags are applied here and again after a refetch has filled the page.
		setViewVisable();
	}

	/**
	 * Reloading on every resume means that coming back from a screen such as CommentActivity shows
	 * the current comments.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 加载所有评论
		getAllComments();
	}

	/** 加载所有评论 */
	private void getAllComments() {
		// job can still be null here while the refetch is in flight; the request is then skipped.
		if (null != job) {
			RequestParams params = new RequestParams();
			User user = SecretChatApplication.sUser;
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("articleId", job.getId());
			params.put("articleType", 0);
			SecretChatRestClient
					.post("app/comment/getAllComments.php", params,
							new SecretChatBaseJsonHttpResponseHandler<List<Comment>, String>() {

								@Override
								public void onSuccess(
										JsonRet<List<Comment>> ret) {
									List<Comment> list = ret.getData();
									// An empty or missing list returns early, so the list view
									// keeps whatever adapter it already had.
									if (null == list || list.size() == 0)
										return;
									List<Comment> comments = new ArrayList<Comment>();
									int size = list.size();

									// 取最后5条评论，保持原有顺序

									int k = 0;
									// Walks backwards from the end and inserts at index 0, so the
									// newest five come out in their original order; with seven
									// comments i runs 6 down to 2 and the result is items 2, 3, 4,
									// 5, 6.
									for (int i = size - 1; i >= 0 && k < 5; i--, k++) {
										comments.add(0, list.get(i));
									}
									mListView
											.setAdapter(new CommonAdapter<Comment>(
													ActivityGoAwayInfo.this,
													comments,
													R.layout.item_engage_info_chat) {

												@Override
												@SuppressLint("NewApi")
												public void convert(
														ViewHolder holder,
														final Comment t) {
													// Role "0" committers are labelled by their
													// anonymous name and others by their name; an empty
													// name is replaced by a fixed fallback label.
													if ("0".equals(t
															.getCommiter()
															.getRole())) {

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
													holder.setText(
															R.id.item_plaza_info_content,
															t.getContent());
													// Tapping a committer's name opens
													// UserCommentAllGoAwayActivity for role "0" and
													// UserCommentAllEngageActivity otherwise, passing
													// the committer along.
													holder.getView(
															R.id.item_plaza_info_name)
															.setOnClickListener(
																	new View.OnClickListener() {

																		@Override
																		public void onClick(
																				View v) {
																			if (t
																					.getCommiter()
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
									// Concatenating with "" turns a null message into the text
									// "null" instead of passing null to the toast.
									Toaster.showShort(
											getApplicationContext(),
											ret.getMessage() + "");
								}

								// Type tokens keep the generic List<Comment> and String parameters
								// that erasure would drop, giving the handler the success and
								// error types to parse into.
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
	}

	/**
	 * Requires job to be set; the collect icon is hidden when the current user's role is 0, and
	 * nothing else is filled when the job has no publisher.
	 */
	@SuppressLint("NewApi")
	private void showGoAwayinfo() {
		mCollectIv.setVisibility(Utils.getUser().getRole() == 0 ? View.GONE
				: View.VISIBLE);
		 publisher = job.getPublisher();
		if (null != publisher) {
			// 头像
			String headUrl = publisher.getHead();
			if (null != headUrl && !headUrl.isEmpty()) {
				// Image URLs are built as BASE_URL + "app" + the stored path; a null or empty path
				// falls back to a bundled drawable instead.
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + headUrl, mHeadIv,
						cacheImage());
			} else {
				mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
			}
			// 背景图
			String imageUrl = job.getImage();
			if (null != imageUrl && !imageUrl.isEmpty()) {
				ImageLoader.getInstance().displayImage(
						SecretChatRestClient.BASE_URL + "app" + imageUrl, mBackgroundIv,
						cacheImage());
			} else {
				mBackgroundIv
						.setBackgroundResource(R.drawable.ic_plaza_background);
			}
			// 名称和时间
			mNameTv.setText(publisher.getAnonyname());
			// The pubdate must be in "yyyy-MM-dd HH:mm:ss" form; if it fails to parse, the
			// exception is caught and the time text is left as it was.
			try {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				long now = System.currentTimeMillis();
				String lasttime = job.getPubdate();
				Date publishDate = df.parse(lasttime);
				long last = publishDate.getTime();
				// Whole days elapsed plus one: a post 2.5 days old gives 2 + 1 = 3 and takes the
				// first branch, and one 10 days old gives 11 and takes the "within a month"
				// branch.
				long days = (now - last) / (24 * 60 * 60 * 1000) + 1;
				if (days < 4) {
					mTimeTv.setText(Utils.getDateBefore(publishDate, days
							+ "天内"));
				} else if (days < 8) {
					mTimeTv.setText("一周内");
				} else if (days < 31) {
					mTimeTv.setText("一月内");
				} else if (days < 366) {
					// 5-30
					String[] month = lasttime.split(" ")[0].split("-");
					mTimeTv.setText(month[1] + "-" + month[2]);
				} else {
					mTimeTv.setText(lasttime.split(" ")[0]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 关于我
			mAboutEt.setText(job.getAbout() + "");
			// 城市
			mAddressTv
					.setText(job.getCity());
			// 工资
			mSalaryTv.setText(job.getWage());
			// 工作年限
			mWorkTimeTv.setText(job.getYears());
			// 从事专业和岗位
			mDomainTv.setText(job.getSkills() + "");
			mJobTv.setText(job.getJob());
			// 个人标签
			final String[] label = job.getTag().split("\\*\\*");
			List<String> lists = Arrays.asList(label);
			List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
			for (int i = 0; i < lists.size(); i++) {
				datas.add(new QiuTemplate(lists.get(i)));
			}
			PlazaTagAdapter mAdapter = new PlazaTagAdapter(
					getApplicationContext(), datas,
					R.layout.lable_grid_item);
			mGridView.setAdapter(mAdapter);
			mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(this, datas,
					R.layout.item_tag) {

				@Override
				public void convert(ViewHolder holder, QiuTemplate t) {
					holder.setText(R.id.tag_tv, t.getName());

				}
			});
			// 点赞，收藏
			mListener = new PlazaListener(this, getIntent().getIntExtra(
					"position", -1));

			mListener.setACTION("REFRESH_PRAISE_COLLECT_QIU");
			mListener.initPraiseInfo(mPraiseIv, job.getIsPraise());
			mListener.initCollectInfo(mCollectIv, job.getIsCollect());
		}
	}

	private void initEvent() {
		mCommentLl.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mSendForBtn.setOnClickListener(this);
		mVisibleTv.setOnClickListener(this);
		mGoneTv.setOnClickListener(this);
		mHeadIv.setOnClickListener(this);
		mNameTv.setOnClickListener(this);
	}

	private void initView() {
		mAboutEt = (TextView) findViewById(R.id.about_content);
		
		mTagGv = (ExpandableHeightGridView) findViewById(R.id.tag_gv);
		mTagGv.setExpanded(true);

		mAddressTv = (TextView) findViewById(R.id.id_go_address);
		mSalaryTv = (TextView) findViewById(R.id.id_go_salary);
		mWorkTimeTv = (TextView) findViewById(R.id.id_go_work_time);
		mDomainTv = (TextView) findViewById(R.id.id_go_domain);
		mJobTv = (TextView) findViewById(R.id.id_go_job);

		mBackgroundIv = (ImageView) findViewById(R.id.id_go_image_bg);
		
		mGridView = (ExpandableHeightGridView) findViewById(R.id.id_go_gv);
		
		mHeadIv = (RoundAngleImageView) findViewById(R.id.id_go_head_iv);
		mNameTv = (TextView) findViewById(R.id.id_go_name_tv);
		mTimeTv = (TextView) findViewById(R.id.id_go_time_tv);
		mVisibleTv = (TextView) findViewById(R.id.id_go_away_about_visible_tv);
		mGoneTv = (TextView) findViewById(R.id.id_go_away_about_gone_tv);

		mSendBtn = (Button) findViewById(R.id.id_go_away_send_btn);
		mSendForBtn = (Button) findViewById(R.id.id_go_away_send_for_btn);
		mCommentLl = (LinearLayout) findViewById(R.id.id_go_away_info_comment_ll);
		mListView = (ExpandableHeightListView) findViewById(R.id.id_go_away_info_lv);
		mListView.setExpanded(true);
		// The image area's height is forced to AppConstants.IMAGE_HIGH by changing its existing
		// LayoutParams in place before the first layout pass.
		mImageRl = (RelativeLayout) findViewById(R.id.image_rl);
		android.view.ViewGroup.LayoutParams layoutParams = mImageRl
				.getLayoutParams();
		layoutParams.height = AppConstants.IMAGE_HIGH;

	}

	/**
	 * Praise, collect and share icons live in the custom action bar view and all route to this
	 * activity's onClick.
	 */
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
		ImageView mShareIv = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.id_info_share);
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
		// mListener is made once the job and its publisher are there; until then a tap on what
		// needs them does nothing.
		if (mListener == null && v != mVisibleTv && v != mGoneTv) {
			return;
		}
		switch (v.getId()) {

		case R.id.id_info_praise:
			mListener.onDetailPraiseClick(v, job, 0);
			break;
		case R.id.id_info_collect:
			mListener.onDetailCollectClick(v, job, 0);
			break;
		case R.id.id_info_share:
			mListener.onShareClick(v, job, 1);
			break;
		// Opens UserAllGoAwayActivity with the same job passed in.
		case R.id.id_go_head_iv:
			startActivity(new Intent(this, UserAllGoAwayActivity.class)
					.putExtra("Job", job));
			break;
		// The two labels swap visibility, so exactly one of them is shown after each tap.
		case R.id.id_go_away_about_visible_tv:
			mVisibleTv.setVisibility(View.GONE);
			mGoneTv.setVisibility(View.VISIBLE);
			break;
		case R.id.id_go_away_about_gone_tv:
			mVisibleTv.setVisibility(View.VISIBLE);
			mGoneTv.setVisibility(View.GONE);
			break;
		case R.id.id_go_away_info_comment_ll:
			Intent commentIntent = new Intent(this, CommentActivity.class);
			commentIntent.putExtra("Job", job);
			commentIntent.putExtra("type", 0);
			startActivity(commentIntent);
			break;
		// Chat with the publisher is refused when the job's tel equals the signed-in user name,
		// and a toast is shown instead.
		case R.id.id_go_away_send_btn:
			String st2 = getResources().getString(
					R.string.Cant_chat_with_yourself);
			String username  = job.getTel();
			if (username.equals(SecretChatApplication.getInstance().getUserName())) {
				Toast.makeText(this, st2, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId",username );
			// Role 1 publishers are shown by name and logo, others by anonymous name and head
			// image; the contact is saved locally before the chat opens.
			intent.putExtra("nickName", publisher.getRole() ==1? publisher.getName() : publisher.getAnonyname());
			UserInfo info = new UserInfo();
        	info.setTel(username);
        	info.setNickName(publisher.getRole() ==1? publisher.getName() : publisher.getAnonyname());
        	info.setHeadImage(publisher.getRole() ==1? publisher.getLogo() : publisher.getHead());
        	new UserInfoDao(this).saveContact(info);
			startActivity(intent);
			break;
		// Same as the send button above, except the chat is opened with "isSwop" set to true.
		case R.id.id_go_away_send_for_btn:
			String st1 = getResources().getString(
					R.string.Cant_chat_with_yourself);
			String name  = job.getTel();
			if (name.equals(SecretChatApplication.getInstance().getUserName())) {
				Toast.makeText(this, st1, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent1 = new Intent(this, ChatActivity.class);
			intent1.putExtra("userId",name);
			intent1.putExtra("isSwop", true);
			intent1.putExtra("nickName", publisher.getRole() ==1? publisher.getName() : publisher.getAnonyname());
			UserInfo info1 = new UserInfo();
        	info1.setTel(name);
        	info1.setNickName(publisher.getRole() ==1? publisher.getName() : publisher.getAnonyname());
        	info1.setHeadImage(publisher.getRole() ==1? publisher.getLogo() : publisher.getHead());
        	new UserInfoDao(this).saveContact(info1);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 显示图片的option
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Fetches the job by the ids taken from the intent; all real work happens in parseResponse,
	 * which stores the parsed Job in the shared field and returns null, so onSuccess has nothing
	 * to do.
	 */
	private void regetJobDetail() {
		 User user = Utils.getUser();

			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("role", user.getRole());
			params.put("time", System.currentTimeMillis());
			params.put("article_id", getIntent().getStringExtra("jobId"));
			params.put("article_type", getIntent().getStringExtra("type"));
			SecretChatRestClient.post("app/square/getArticleInfo.php", params,
					new BaseJsonHttpResponseHandler<Job>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Job errorResponse) {
							Toaster.showShort(getApplicationContext(), throwable.getMessage() + "");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Job response) {

						}

						@Override   
						protected Job parseResponse(String rawJsonData,
								boolean isFailure) throws Throwable {
							try {
								job = DefaultGson.get().fromJson(rawJsonData,
										Job.class);
								 // The view updates are posted with postRunnable so they run
								 // through the handler rather than in the parsing call itself.
								 postRunnable(new Runnable() {

									@Override
									public void run() {
										// showGoAwayinfo must run first because it sets publisher
										// and mListener; setViewVisable after it lets hide flags
										// override the role-based collect visibility.
										showGoAwayinfo();
										setViewVisable();
										getAllComments();
									}
								});
							} catch (Exception e) {
								postRunnable(new Runnable() {

									@Override
									public void run() {
										Toaster.showShort(getApplicationContext(), "数据解析错误");
									}
								});
							}
							// Returning null means onSuccess receives a null Job and nothing is
							// done there.
							return null;
						}
					}

			);
	}
	
	/**
	 * Each flag defaults to false, so views are only ever hidden here and never shown again.
	 */
	public void setViewVisable() {
		boolean hideButton = getIntent().getBooleanExtra("hide_bottom_button", false);
		if (hideButton) {
			((LinearLayout)findViewById(R.id.bottom_button_layout)).setVisibility(View.GONE);
		}
		
		boolean hidePraiseButton = getIntent().getBooleanExtra("hide_praise_button", false);
		if (hidePraiseButton) {
			mPraiseIv.setVisibility(View.GONE);
		}
		
		boolean hideCollectButton = getIntent().getBooleanExtra("hide_collect_button", false);
		if (hideCollectButton) {
			mCollectIv.setVisibility(View.GONE);
		}
	}
}
