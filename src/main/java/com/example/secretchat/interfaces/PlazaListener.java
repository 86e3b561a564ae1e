/*
 * Keeps the collect and praise icons of one article, in a list row or on a detail screen, in step
 * with the server. The init methods set the icon and a local flag from the item's values. A tap
 * then posts an add or cancel request. Only when the server reports success does the handler flip
 * the flag, swap the icon, call the callBack hook and broadcast the new state with the item
 * position. The response handlers read the view fields and flags when the reply arrives, so a
 * later click that reassigns them changes what an earlier reply updates.
 */
package com.example.secretchat.interfaces;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.UMSharePlatform;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * Holds the views and state flags for one article. Its click handlers turn a tap into a server
 * request whose success handler updates icons, flags and listeners.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PlazaListener {

	/**
	 * Assigned by the init methods or click handlers and read later by the asynchronous response
	 * handlers, so these must point at the views of the item being changed.
	 */
	private ImageView mCollectIv;
	private ImageView mPraiseIv;
	private TextView mPraiseTv;

	/**
	 * Flags mirror the server state; they are flipped only inside a success handler, never at tap
	 * time, so a failed request leaves them unchanged.
	 */
	private boolean isCollected = false;
	private boolean isPraiseed = false;
	/**
	 * Loaded once in each constructor and reused for every +1 or -1 floater.
	 */
	private Animation addAnimation;
	private Animation decreaseAnimation;
	/**
	 * Found only by onPraiseClick, so the detail path keeps it null and never shows a floater.
	 */
	private TextView mOneTv;
	/**
	 * Stays -1 unless a constructor or setPosition supplies it; sent as the "position" extra of
	 * the broadcast.
	 */
	private int position = -1;
	/**
	 * Empty by default; sendBroast uses it as the intent action, so callers that listen for a
	 * specific action must pass one in.
	 */
	private String ACTION = "";

	private Activity mActivity;

	public PlazaListener(Activity activity) {
		mActivity = activity;
		addAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.add_one);
		decreaseAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.decrease_one);
	}

	public PlazaListener(Activity activity, int _position) {
		mActivity = activity;
		position = _position;
		addAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.add_one);
		decreaseAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.decrease_one);
	}

	public PlazaListener(Activity activity, int _position, String action) {
		mActivity = activity;
		position = _position;
		ACTION = action;
		addAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.add_one);
		decreaseAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.decrease_one);

	}

	/**
	 * Casts v itself to the icon. A null value or any value other than 1 counts as not collected.
	 * List screens use background drawables, while initCollectInfo sets the image drawable
	 * instead.
	 */
	public void initCollect(View v, Integer IsCollection) {
		mCollectIv = (ImageView) v;
		if (IsCollection != null && IsCollection == 1) {
			mCollectIv.setBackgroundResource(R.drawable.ic_plaza_collect_have);
			isCollected = true;
		} else {
			mCollectIv.setBackgroundResource(R.drawable.ic_plaza_collect_none);
			isCollected = false;
		}
	}

	/**
	 * Both branches show the same count; a null count is shown as "0". Only the icon and the flag
	 * differ between them.
	 */
	public void initPraise(View v, Integer IsPraise, Integer praiseCount) {
		mPraiseTv = (TextView) v.findViewById(R.id.id_plaza_tv_praise);
		mPraiseIv = (ImageView) v.findViewById(R.id.id_plaza_iv_praise);
		if (IsPraise != null && IsPraise == 1) {
			mPraiseTv
					.setText((praiseCount == null ? 0 : praiseCount) + "");
			mPraiseIv
					.setBackgroundResource(R.drawable.ic_plaza_praise_pressed);
			isPraiseed = true;
		} else {
			mPraiseTv
					.setText((praiseCount == null ? 0 : praiseCount) + "");
			mPraiseIv.setBackgroundResource(R.drawable.ic_plaza_praise_normal);
			isPraiseed = false;
		}
	}

	/**
	 * Detail-screen variant: no count view, and the icon is set as image content, not as a
	 * background.
	 */
	public void initPraiseInfo(View v, Integer IsPraise) {
		mPraiseIv = (ImageView) v.findViewById(R.id.id_info_praise);
		if (IsPraise != null && IsPraise == 1) {
			mPraiseIv.setImageResource(R.drawable.ic_praise_pressed);
			isPraiseed = true;
		} else {
			mPraiseIv.setImageResource(R.drawable.ic_praise_common);
			isPraiseed = false;
		}
	}

	public void initCollectInfo(View v, Integer IsCollection) {
		mCollectIv = (ImageView) v;
		if (IsCollection != null && IsCollection == 1) {
			mCollectIv.setImageResource(R.drawable.ic_collect_pressed);
			isCollected = true;
		} else {
			mCollectIv.setImageResource(R.drawable.ic_collect_common);
			isCollected = false;
		}
	}

	/**
	 * Shared by onPraiseClick and onDetailPraiseClick, so the "cannot praise" toast shows at most
	 * once per 2500 ms. For example, after a toast at t, taps at t+1000 and t+2400 stay silent and
	 * a tap at t+2600 shows it again.
	 */
	long lastToast = 0;

	/**
	 * Chooses cancel or add from the local flag, not from the Job, so it follows whatever the last
	 * successful request set.
	 */
	public void onCollectClick(View v, Job job, int articleType) {
		if (isCollected) {
			cancelCollect(v, job, articleType, false);
		} else {
			collect(v, job, articleType, false);
		}
	}

	/**
	 * Decides from the Job's own isPraise value; when that is 1 the tap only toasts, rate-limited
	 * through lastToast. Otherwise the local flag picks cancel or add, so an item praised earlier
	 * in this session can be un-praised here.
	 */
	public void onPraiseClick(View v, Job job, int articleType) {
		if (1 == job.getIsPraise()) {
			long now_time = System.currentTimeMillis();
			if ((now_time - lastToast) > 2500) {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.cannot_praise),
						Toast.LENGTH_SHORT).show();
				lastToast = now_time;
			}
		} else {
			// Looked up inside v on every tap so that the response handler animates this row's
			// views.
			mOneTv = (TextView) v.findViewById(R.id.tv_one);
			mPraiseTv = (TextView) v.findViewById(R.id.id_plaza_tv_praise);
			mPraiseIv = (ImageView) v.findViewById(R.id.id_plaza_iv_praise);

			if (isPraiseed) {
				cancelPraise(v, job, articleType, false);
			} else {
				httpAddPraise(v, job, articleType, false);
			}
		}
	}

	public void onDetailCollectClick(View v, Job job, int articleType) {
		if (isCollected) {
			cancelCollect(v, job, articleType, true);
		} else {
			collect(v, job, articleType, true);
		}
	}

	/**
	 * Decides from the local flag. Reaching the else branch means isPraiseed is false, so the
	 * request sent there is httpAddPraise.
	 */
	public void onDetailPraiseClick(View v, Job job, int articleType) {
		if (isPraiseed) {
			long now_time = System.currentTimeMillis();
			if ((now_time - lastToast) > 2500) {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.cannot_praise),
						Toast.LENGTH_SHORT).show();
				lastToast = now_time;
			}
		} else {
			mPraiseIv = (ImageView) v.findViewById(R.id.id_info_praise);
			if (isPraiseed) {
				cancelPraise(v, job, articleType, true);
			} else {
				httpAddPraise(v, job, articleType, true);
			}
		}
	}

	public void onShareClick(View v, Job job, int articleType) {
		UMSharePlatform myShare = new UMSharePlatform(mActivity);
		myShare.shareAll(job, articleType);
	}

	/**
	 * 赞（点赞）
	 */
	private void httpAddPraise(final View v, Job job, int articleType,
			final boolean isDetail) {
		// Sends the user's tel, token, role and id (as commitId) with a millisecond timestamp,
		// plus the article id and type, under camelCase keys.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("articleId", job.getId());
		params.put("commitId", user.getId());
		params.put("articleType", articleType);
		SecretChatRestClient.post("app/comment/addPraise.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> rightJson) {

						Toaster.showShort(
								mActivity.getApplicationContext(),
								rightJson.getMessage() + "");

						// List mode shows a red "+1" with the add animation and hides it after
						// 1000 ms; on the detail path mOneTv is null, so this block is skipped.
						if (!isDetail && mOneTv != null) {
							mOneTv.setVisibility(View.VISIBLE);
							mOneTv.setText("+1");
							mOneTv.setTextColor(Color.RED);
							mOneTv.startAnimation(addAnimation);

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									mOneTv.setVisibility(View.GONE);
								}
							}, 1000);
						}

						// startAnim scales up for 200 ms and then scales back. Posting the icon
						// swap at 201 ms changes the drawable just after the scale-up ends.
						if (mPraiseIv != null) {
							startAnim(v);

							android.os.Handler handler = new android.os.Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									if (isDetail) {
										mPraiseIv
										.setImageResource(R.drawable.ic_praise_pressed);
									} else {
										mPraiseIv
										.setBackgroundResource(R.drawable.ic_plaza_praise_pressed);// 把选中后的图片背景设置好
									}
								}
							}, 201);
						}

						// Toggles rather than setting true, so the result depends on the flag's
						// value when the reply arrives.
						isPraiseed = isPraiseed ? false : true;

						// callBack runs before the broadcast, and both see the already toggled
						// flags.
						callBack(isCollected, isPraiseed);

						sendBroast();
					}

					// A failure only shows the server message; flags and icons stay as they were.
					@Override
					public void onFailure(JsonRet<String> errorJson) {
						Toaster.showShort(
								mActivity.getApplicationContext(),
								errorJson.getMessage() + "");
					}

					// The anonymous TypeToken subclass keeps the generic type JsonRet<String> so
					// the base handler can parse the body with Gson.
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}

	/**
	 * 取消赞
	 */
	private void cancelPraise(final View v, Job job, int articleType,
			final boolean isDetail) {
		// Unlike the add request, this one sends no commitId.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("role", user.getRole());
		params.put("time", System.currentTimeMillis());
		params.put("articleId", job.getId());
		params.put("articleType", articleType);
		SecretChatRestClient.post("app/comment/cancelPraise.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> rightJson) {

						Toaster.showShort(
								mActivity.getApplicationContext(),
								rightJson.getMessage() + "");

						// Mirrors the add floater with a green "-1" and the decrease animation,
						// also hidden after 1000 ms.
						if (!isDetail && mOneTv != null) {
							mOneTv.setVisibility(View.VISIBLE);
							mOneTv.setText("-1");
							mOneTv.setTextColor(Color.GREEN);
							mOneTv.startAnimation(decreaseAnimation);

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									mOneTv.setVisibility(View.GONE);
								}
							}, 1000);
						}

						// The icon is reset at once, with no scale animation.
						if (mPraiseIv != null) {
							if (isDetail) {
								mPraiseIv
								.setImageResource(R.drawable.ic_praise_common);
							} else {
								mPraiseIv
								.setBackgroundResource(R.drawable.ic_plaza_praise_normal);
							}
						}

						isPraiseed = isPraiseed ? false : true;

						callBack(isCollected, isPraiseed);

						sendBroast();

					}

					@Override
					public void onFailure(JsonRet<String> errorJson) {
						Toaster.showShort(
								mActivity.getApplicationContext(),
								errorJson.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}

	/**
	 * 收藏
	 */
	private void collect(final View v, Job job, int articleType,
			final boolean isDetail) {
		// Collection endpoints take snake_case keys (article_id, article_type), while the praise
		// endpoints use camelCase.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("article_id", job.getId());
		params.put("article_type", articleType);
		SecretChatRestClient.post("app/info/addCollection.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> rightJson) {

						Toaster.showShort(
								mActivity.getApplicationContext(),
								rightJson.getMessage() + "");

						startAnim(v);

						android.os.Handler handler = new android.os.Handler();
						// The same 201 ms delay as the praise icon, so the drawable changes as the
						// scale-back starts.
						handler.postDelayed(new Runnable() {
							public void run() {
								if (isDetail) {
									((ImageView) v)
									.setImageResource(R.drawable.ic_collect_pressed);
								} else {
									v.setBackgroundResource(R.drawable.ic_plaza_collect_have);// 把选中后的图片背景设置好
								}
							}
						}, 201);

						isCollected = !isCollected;

						callBack(isCollected, isPraiseed);

						sendBroast();
					}

					@Override
					public void onFailure(JsonRet<String> errorJson) {
						Toaster.showShort(
								mActivity.getApplicationContext(),
								errorJson.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});

	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect(View v, Job job, int articleType,
			final boolean isDetail) {
		// A final copy is needed so the anonymous handler can capture the view, because the
		// parameter v is not final.
		final View p = v;
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("article_id", job.getId());
		params.put("article_type", articleType);
		SecretChatRestClient.post("app/info/cancelCollection.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> rightJson) {

						Toaster.showShort(
								mActivity.getApplicationContext(),
								rightJson.getMessage() + "");

						// The detail icon is cast to ImageView and gets image content; the list
						// icon gets a background, matching initCollectInfo and initCollect.
						if (isDetail) {
							((ImageView) p)
							.setImageResource(R.drawable.ic_collect_common);
						} else {
							p.setBackgroundResource(R.drawable.ic_plaza_collect_none);
						}
						isCollected = !isCollected;

						callBack(isCollected, isPraiseed);

						sendBroast();

					}

					@Override
					public void onFailure(JsonRet<String> errorJson) {
						Toaster.showShort(
								mActivity.getApplicationContext(),
								errorJson.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});

	}

	/**
	 * An empty hook that subclasses can override to react after each successful change, receiving
	 * the updated flags.
	 */
	public void callBack(boolean isCollected, boolean isPraise) {

	}

	/**
	 * Encodes the flags as ints. For example, with position 3 and the item collected but not
	 * praised, the extras are position=3, isCollect=1, isPraise=0.
	 */
	public void sendBroast() {
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra("position", position);

		intent.putExtra("isCollect", isCollected ? 1 : 0);
		intent.putExtra("isPraise", isPraiseed ? 1 : 0);
		// Sent through the application-wide context held by SecretChatApplication rather than
		// through mActivity.
		SecretChatApplication.applicationContext.sendBroadcast(intent);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public String getACTION() {
		return ACTION;
	}

	public void setACTION(String aCTION) {
		ACTION = aCTION;
	}

	/**
	 * Builds a 400 ms fade-in and a 200 ms scale from 1.0 to 1.7 around the view's centre; the
	 * scale's end listener then starts a 200 ms scale back to 1.0.
	 */
	private void startAnim(final View v) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(400);

		final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.7f, 1.0f,
				1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(200);

		final ScaleAnimation scaleBackAnimation = new ScaleAnimation(1.7f, 1.0f,
				1.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleBackAnimation.setDuration(200);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Chaining on onAnimationEnd makes the shrink begin only after the grow has
				// finished.
				v.startAnimation(scaleBackAnimation);
			}
		});

		v.startAnimation(alphaAnimation);
		v.startAnimation(scaleAnimation);
	}
}
