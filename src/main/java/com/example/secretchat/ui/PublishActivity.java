/*
 * Shows the publish chooser: a row of icons drops in from above with a bounce, and tapping one
 * either opens the editor for that kind of post or sends the user to finish their profile. Before
 * choosing a screen, getUserInfo posts the stored user's tel, token, time and role to the profile
 * endpoint, parses the reply with Gson and checks that the required fields are filled. The user's
 * role, read in onResume and again in the reply handler, decides which of two icons is shown and
 * which profile fields are required. Pressing back, or tapping the main button, restarts
 * MainActivity as the only activity in a new task.
 */
package com.example.secretchat.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 发布界面
 */
@SuppressLint("NewApi")
public class PublishActivity extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * mPublishbut leads back to the main screen; each of the other four icons starts a profile
	 * check for one kind of post.
	 */
	private ImageView mPublishbut;
	private ImageView mPublishGoaway;
	private ImageView mPublishShit;
	private ImageView mPublishBask;
	private ImageView mPublishEngage;

	/**
	 * The container that translate() animates as a single block.
	 */
	private LinearLayout imageRoll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		getSupportActionBar().hide();
		initView();
		initEvent();
		translate();
	}

	/**
	 * Starts the drop-in animation from a pre-draw listener, so it runs once the row is about to
	 * be drawn rather than while the layout is still being built.
	 */
	@SuppressLint("NewApi")
	private void translate() {
		imageRoll.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					// onPreDraw runs before every frame and the listener is never removed, so this
					// flag makes the animation start only on the first frame.
					private boolean isMesure = false;

					@Override
					public boolean onPreDraw() {
						if (!isMesure) {

							// The row starts 1000 px above its laid-out place and settles at 0
							// after 2000 ms, bouncing at the end.
							int top = 1000;

							ObjectAnimator animator = ObjectAnimator.ofFloat(
									imageRoll, "translationY", -top, 0);
							animator.setDuration(2000);
							animator.setInterpolator(new BounceInterpolator());
							animator.start();
							isMesure = true;
						}

						// Returning true lets every frame be drawn, including the first one.
						return true;

					}

				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each icon passes a kind code: shit 0, bask 1, go_away 2, engage 3. getUserInfo turns the
		// code into a target screen.
		switch (v.getId()) {
		case R.id.id_publish_shit:
			getUserInfo(0);


			break;
		case R.id.id_publish_go_away:
			getUserInfo(2);

			break;
		case R.id.id_publish_engage:
			getUserInfo(3);

			break;
		case R.id.id_publish_bask:
			getUserInfo(1);

			break;
		case R.id.id_publish_but:
			// NEW_TASK together with CLEAR_TASK clears the existing stack, so MainActivity becomes
			// the only activity in a new task.
			intent = new Intent(PublishActivity.this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			break;
		}
	};

	private void initEvent() {
		mPublishbut.setOnClickListener(this);
		mPublishGoaway.setOnClickListener(this);
		mPublishShit.setOnClickListener(this);
		mPublishBask.setOnClickListener(this);
		mPublishEngage.setOnClickListener(this);
	}

	private void initView() {
		mPublishEngage = (ImageView) findViewById(R.id.id_publish_engage);
		mPublishbut = (ImageView) findViewById(R.id.id_publish_but);
		mPublishGoaway = (ImageView) findViewById(R.id.id_publish_go_away);
		mPublishShit = (ImageView) findViewById(R.id.id_publish_shit);
		mPublishBask = (ImageView) findViewById(R.id.id_publish_bask);

		imageRoll = (LinearLayout) findViewById(R.id.image_roll);

	}


	@Override
	public void onBackPressed() {
		// Back does the same reset as the main button, then also finishes this screen.
		startActivity(new Intent(PublishActivity.this, MainActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Role 1 sees the engage icon and every other role sees go-away. Because this runs on each
		// resume, a role change made elsewhere shows up when the user returns.
		if (SecretChatApplication.sUser.getRole() == 1) {
			mPublishGoaway.setVisibility(View.GONE);
			mPublishEngage.setVisibility(View.VISIBLE);
		} else {
			mPublishGoaway.setVisibility(View.VISIBLE);
			mPublishEngage.setVisibility(View.GONE);
		}
	}

	/**
	 *
	 * 获取个人信息
	 *
	 * @param kind
	 *            发送的类型
	 */
	private void getUserInfo(final int kind) {
		// The request is authenticated by tel, token, the current time in milliseconds and role,
		// all taken from the shared SecretChatApplication.sUser.
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;

		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		SecretChatRestClient.post("app/info/getUserInfo.php", params,
				new BaseJsonHttpResponseHandler<MyInfo>() {

					// A failed request is ignored, so the tap leaves the screen as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, MyInfo errorResponse) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							MyInfo info) {

						// A null parse result starts nothing.
						if (info != null) {

							Intent intent = new Intent();
							boolean isAll = false;
							// A role 1 profile counts as complete only if name, industry, address,
							// job and username are all non-empty. Any other role needs name, tel,
							// city, job, money and length.
							if (Utils.getUser().getRole() == 1) {

								isAll = info.getName().equals("")
										|| info.getIndustry().equals("")
										|| info.getAddress().equals("")
										|| info.getJob().equals("")
										|| info.getUsername().equals("") ? false
										: true;
							} else {

								isAll = info.getName().isEmpty()
										|| info.getTel().isEmpty()
										|| info.getCity().isEmpty()
										|| info.getJob().isEmpty()
										|| info.getMoney().isEmpty()
										|| info.getLength().isEmpty() ? false
										: true;
							}

							if (isAll) {
								// Kind 0 opens ShitBaskActivity with type 1 and kind 1 opens it
								// with type 0. Kind 2 opens LightLabelActivity with flag 100 and
								// kind 3 opens it with flag 10.
								switch (kind) {
								case 0:
									intent = new Intent(getApplicationContext(),
											ShitBaskActivity.class);
									intent.putExtra("type", 1);
									break;
								case 1:
									intent = new Intent(getApplicationContext(),
											ShitBaskActivity.class);
									intent.putExtra("type", 0);
									break;
								case 2:
									intent = new Intent(getApplicationContext(),
											LightLabelActivity.class);
									intent.putExtra("flag", 100);
									break;
								case 3:
									intent = new Intent(getApplicationContext(),
											LightLabelActivity.class);
									intent.putExtra("flag", 10);

									break;
								default:
									break;
								}

							} else {
								// An incomplete profile shows a toast, then opens the settings
								// screen for the role: CompanySettingDataActivity for role 1,
								// MySettingDataActivity for the others.
								Toaster.showShort(getApplicationContext(),
										"个人资料不完整,请填写完整的资料,带(*)必须填");
								if (Utils.getUser().getRole() == 1) {
									intent = new Intent(getApplicationContext(),
											CompanySettingDataActivity.class);

								} else {
									intent = new Intent(getApplicationContext(),
											MySettingDataActivity.class);

								}

							}

							// Only one start call is made, for whichever intent the branches above
							// picked.
							startActivity(intent);

						}
					}

					@Override
					protected MyInfo parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						// The same Gson parse builds MyInfo on both the success and failure paths,
						// because isFailure is not consulted.
						Gson gson = new Gson();
						return gson.fromJson(rawJsonData, MyInfo.class);
					}
				});

	}
}
