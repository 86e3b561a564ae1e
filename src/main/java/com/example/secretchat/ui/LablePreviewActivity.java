/*
 * Shows a preview of a posting filled in on an earlier screen and publishes it from the action-bar
 * menu. onCreate reads the global user and the intent extras, then fills the views according to
 * the user's role: role 1 gets company fields and a company-info request, any other role gets
 * skills and the anonymous name. The publish item first makes sure the image has a server path,
 * uploading a local bitmap or the displayed drawable if needed, and then calls httpPublish. For
 * role 0 without an anonymous name, a name dialog interrupts publishing, and uploadName resumes it
 * once the name is saved.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.PublishCompanyPin;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.PostImageListener;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatImagePost;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.BitmapUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.RoundAngleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LablePreviewActivity extends SwipeBackActivity implements
		MenuItem.OnMenuItemClickListener {

	private TextView mAboutEt;
	private ExpandableHeightGridView mTagGv;
	/**
	 * Filled from intent extras in getIntentDatas; companysize is read only for role 1 and skills
	 * only for other roles, so the unused one stays null.
	 */
	private String job,address,salary,worktime,individualResume,companysize,skills;
	/**
	 * Tag list from the "datas" extra; it backs both grids and is joined into the "tag" request
	 * parameter.
	 */
	private List<QiuTemplate> cusList;
	private RoundAngleImageView mHeadIv;
	private TextView mNameTv;
	private TextView mTimeTv;
	private ImageView publishPhoto;
	private ExpandableHeightGridView mGridView;
	/**
	 * Bitmap decoded from the intent's data Uri, set only when no usable imageLocation came in;
	 * httpUpLoadImage uploads it.
	 */
	private Bitmap photo = null;
	private User user;
	private TextView company;
	private LinearLayout domainLl;
	private TextView domainTv;
	/**
	 * Holds three states that drive onMenuItemClick: null means upload the local photo, empty
	 * means upload the displayed drawable, non-empty is a server path used as is. A successful
	 * upload overwrites it with the returned URL.
	 */
	private String  imageLocation; 
	private LinearLayout companyLl;
	private LinearLayout companyInfoLl;
	private TextView companyJob;
	private TextView companyUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lable_preview);
		setActionBar();
		// The user must be assigned before getIntentDatas and initView, because both branch on the
		// role.
		user = SecretChatApplication.sUser;
		getIntentDatas();
		initView();
		initUserInfo();
		initImageDatas();
		initAdapter();
		// Runs asynchronously after initView, so the company views it fills already exist.
		if (user.getRole()==1) {
			getCompanyInfo();
		}
	}

	private void initImageDatas() {
		if (imageLocation != null && !imageLocation.isEmpty()) {
			// The stored path is appended to the base URL plus "app", e.g. "/img/a.png" becomes
			// BASE_URL + "app/img/a.png".
			ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + imageLocation, publishPhoto);
		}else {
			Uri imageUri = getIntent().getData();
			// Reached when the extra is missing or empty; if decoding yields null, photo stays
			// null and publishPhoto keeps whatever it already shows.
			photo = BitmapUtils.decodeUriAsBitmap(getApplicationContext(),imageUri);
			if (photo!=null) {
				publishPhoto.setImageBitmap(photo);
			}
		}
	}

	RelativeLayout mImageRl;
	private void initView() {
		mImageRl = (RelativeLayout) findViewById(R.id.image_rl);
		// Forces the image area to a fixed height from AppConstants regardless of the layout's own
		// value.
		mImageRl.getLayoutParams().height = AppConstants.IMAGE_HIGH;	
		mAboutEt =(TextView) findViewById(R.id.about_content);
		mTagGv =(ExpandableHeightGridView) findViewById(R.id.tag_gv);
		((TextView)findViewById(R.id.id_job_tv)).setText(job);
		((TextView)findViewById(R.id.id_address_tv)).setText(address);
		((TextView)findViewById(R.id.id_salary_tv)).setText(salary);
		((TextView)findViewById(R.id.id_work_time_tv)).setText(worktime);
		company =((TextView)findViewById(R.id.id_companysize_tv));
		domainLl =(LinearLayout) findViewById(R.id.id_domain_ll);
		domainTv =(TextView) findViewById(R.id.id_domain_tv);
		companyLl =(LinearLayout) findViewById(R.id.id_companysize_ll);
		companyInfoLl =(LinearLayout) findViewById(R.id.id_company_name_ll);
		companyJob =(TextView) findViewById(R.id.id_engage_job_preview_tv);
		companyUsername =(TextView) findViewById(R.id.id_engage_username_preview_tv);
		mNameTv =(TextView) findViewById(R.id.id_name_tv);
		// The "+ \"\"" concatenations turn a null value into the text "null" rather than passing
		// null to setText.
		if (user.getRole()==1) {
			company.setText(companysize+"");
			companyLl.setVisibility(View.VISIBLE);
			domainLl.setVisibility(View.GONE);
		}else {
			domainTv.setText(skills+"");
			companyLl.setVisibility(View.GONE);
			domainLl.setVisibility(View.VISIBLE);
			// Only non-company roles get their name here; for role 1 the name comes later from
			// initCompanyInfo.
			mNameTv.setText(user.getAnonyname()+"");
		}
		((TextView)findViewById(R.id.publish_individual_resume)).setText(individualResume);
		mAboutEt.setText(individualResume);
		mHeadIv =(RoundAngleImageView) findViewById(R.id.id_head_iv);
		mTimeTv =(TextView) findViewById(R.id.id_time_tv);
		publishPhoto =(ImageView) findViewById(R.id.id_publish_lable_photo);
		mGridView = (ExpandableHeightGridView) findViewById(R.id.id_preview_gv);
		mGridView.setExpanded(true);
		if (user.getRole()==1) {
			((TextView)findViewById(R.id.jianjie)).setText("公司简介："); 
			((ImageView)findViewById(R.id.pin_or_qiu)).setBackgroundResource(R.drawable.id_picture_engage);
		}else {
			((TextView)findViewById(R.id.jianjie)).setText("个人简介："); 
			((ImageView)findViewById(R.id.pin_or_qiu)).setBackgroundResource(R.drawable.id_picture_go_away);
		}
	}

	private void initUserInfo() {
		ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + user.getPhoto(), mHeadIv);
		// 设置时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		Date dt = new Date();
		String sDateTime = sdf.format(dt);
		mTimeTv.setText(sDateTime);
	}
	/**
	 * Called from the getUserInfo callback only when a parsed MyInfo is present; it reveals the
	 * company block and overwrites the name view.
	 */
	private void initCompanyInfo(MyInfo info) {
		companyInfoLl.setVisibility(View.VISIBLE);
		mNameTv.setText(info.getName()+"");
		companyJob.setText(info.getIndustry()+"");
		companyUsername.setText(info.getUsername()+"");
	}

	private void getIntentDatas() {
		// Each getString assumes the launching intent carries extras; getExtras() returns null
		// otherwise.
		job = getIntent().getExtras().getString("job");
		address = getIntent().getExtras().getString("address");
		salary = getIntent().getExtras().getString("salary");
		worktime = getIntent().getExtras().getString("worktime");
		if (user.getRole() == 1 ) {
			companysize = getIntent().getExtras().getString("companysize");
		}else {
			skills = getIntent().getExtras().getString("domain");
		}
		individualResume = getIntent().getExtras().getString("individualResume");
		imageLocation = getIntent().getStringExtra("imageLocation");
		// Unchecked cast of the serialized extra; a null list would break both adapters and the
		// tag join in httpPublish.
		cusList = (List<QiuTemplate>) getIntent().getSerializableExtra("datas");		
	}	

	private void initAdapter() {
		// Both grids share the same cusList instance, so they always show the same tags.
		mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(this, cusList,
				R.layout.item_tag) {
			@Override
			public void convert(ViewHolder holder, QiuTemplate t) {
				holder.setText(R.id.tag_tv, t.getName());
			}
		});
		mGridView.setAdapter(new CommonAdapter<QiuTemplate>(this, cusList, R.layout.lable_grid_item) {

			@Override
			public void convert(ViewHolder holder, QiuTemplate t) {
				((TextView) holder.getView(R.id.lables_tv)).setText(t.getName());
				final ImageView mImage_1 = (ImageView) holder.getView(R.id.image_1);
				final ImageView mImage_2 = (ImageView) holder.getView(R.id.image_2);
				final ImageView mImage_3 = (ImageView) holder.getView(R.id.image_3);
				// Each cell loads three scale animations; the other two are started from
				// animation_1's onAnimationStart, so all three begin together.
				final Animation animation_1 = AnimationUtils.loadAnimation(LablePreviewActivity.this, R.anim.scale_1);
				mImage_1.startAnimation(animation_1);
				final Animation animation_2 = AnimationUtils.loadAnimation(LablePreviewActivity.this, R.anim.scale_2);
				final Animation animation_3 = AnimationUtils.loadAnimation(LablePreviewActivity.this, R.anim.scale_3);
				animation_1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mImage_2.startAnimation(animation_2);
						mImage_3.startAnimation(animation_3);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
		});	
	}

	private void setActionBar() {
		ActionBar  mActionBar = getSupportActionBar();
		// Shows the custom title view plus the home icon, which onOptionsItemSelected handles as a
		// back action.
		mActionBar .setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);
		mActionBar .setIcon(R.drawable.ic_exit);
		mActionBar .setCustomView(R.layout.custom_title_text);
		mActionBar .setHomeButtonEnabled(true);
		TextView mTextView = (TextView) mActionBar.getCustomView().findViewById(R.id.title_tv);
		mTextView.setText("预览");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.publish_menu, menu);
		MenuItem saveItem = menu.findItem(R.id.publish_menu);
		// The listener returns true from onMenuItemClick, consuming the click before
		// onOptionsItemSelected sees it.
		saveItem.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.publish_menu:
			// A null location is the only case that uploads the local bitmap; any exception it
			// throws while starting is printed and publishing stops.
			if (imageLocation == null) {
				try {
					httpUpLoadImage(); //如果图片上传成功,则上传标签等信息
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(imageLocation.isEmpty()){
				// Empty location means no user photo, so the image currently shown in publishPhoto
				// is uploaded instead.
				httpUploadDefaultImage(); //上传默认图片
			}else{
				if (user.getRole()==1) {
					httpPublish("app/publish/publishCompanyPin.php");
				}else {
					httpPublish("app/publish/publishQiuDaiZou.php");
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	private void httpPublish(String url) {
			//没有匿名名字的情况下,需要设置一个名字
		int role = user.getRole();
		// A role-0 user without an anonymous name cannot publish yet; the dialog collects a name,
		// and uploadName calls httpPublish again after the server accepts it.
		if (role ==0 && user.getAnonyname() ==null) {
			showEditTextDialog();
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Joins tag names with "**" between them, e.g. A, B, C gives "A**B**C"; a single tag has
		// no separator and an empty list gives "".
		for (int i=0,size = cusList.size();i<size;i++) {
			QiuTemplate data = cusList.get(i);
			sb.append(data.getName());
			if (i!=size-1) {
				sb.append("**");
			}
		}

		RequestParams params = new RequestParams();
		// Mirrors getIntentDatas: only the role-matching field was read, so only that one is sent.
		if (user.getRole()==1) {
			params.put("companysize", companysize);
		}else {
			params.put("skills", skills);
		}
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("job",job);
		params.put("city", address);
		params.put("wage",salary);	
		params.put("years", worktime);
		params.put("about", individualResume);
		params.put("tag", sb);	
		// By now imageLocation is a server path, either from the intent or from a completed
		// upload.
		params.put("image", imageLocation);
		
		// Shown in onStart and dismissed in onResponse, so it covers exactly the lifetime of the
		// request.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在发布..");
		SecretChatRestClient.post(url,params,
				new SecretChatBaseJsonHttpResponseHandler<PublishCompanyPin, HttpError>() {
					@Override
					public void onSuccess(JsonRet<PublishCompanyPin> ret) {
						Toaster.showShort(getApplicationContext(),ret.getMessage()+"");
						Intent intent = new Intent(LablePreviewActivity.this,MainActivity.class);
						// Clearing the task removes this preview and the earlier form, leaving
						// MainActivity as the only screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						// Selects MainActivity's list by role: 0 for role 1, 1 for every other
						// role.
						intent.putExtra("showType",user.getRole()==1?0:1);
						startActivity(intent);
						finish();
					}
					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						Toaster.showShort(getApplicationContext(),ret.getMessage()+"");
					}
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
					@Override
					public void onResponse() {
						super.onResponse();
						dialog.dismiss();
					}
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<PublishCompanyPin>>(){}.getType();
					}
					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>(){}.getType();
					}
				});
	}

	//上传图片,上传个人简历等信息
	private void httpUpLoadImage() {
		// Starts the upload of the bitmap decoded in initImageDatas; on success the returned URL
		// becomes imageLocation before publishing, so a later retry skips the upload.
		SecretChatImagePost post = new SecretChatImagePost(photo,"temp.png");
		post.setListener(new PostImageListener() {
			@Override
			public void onSuccess(String url,String msg) {
				imageLocation = url;
				if (user.getRole()==1) {
					httpPublish("app/publish/publishCompanyPin.php");
				}else {
					httpPublish("app/publish/publishQiuDaiZou.php");
				}
			}
			@Override
			public void onFailure(String msg) {
				Toaster.showShort(getApplicationContext(),msg);
			}
			@Override
			public void onError(Exception e) {
				Toaster.showShort(getApplicationContext(), "图片上传失败");
			}
		}).setProgressDialog(this,"正在上传图片..").run();
	}
	
	//上传默认图片
	private void httpUploadDefaultImage() {
		// Converts whatever drawable publishPhoto holds into a bitmap, so the uploaded default
		// matches what the user sees.
		Bitmap b = BitmapUtils.drawableToBitmap(publishPhoto.getDrawable());
		SecretChatImagePost post = new SecretChatImagePost(b,"defaultImage.png");
		post.setListener(new PostImageListener() {
			@Override
			public void onSuccess(String url,String msg) {
				// Same continuation as httpUpLoadImage: store the server path, then publish to the
				// role's endpoint.
				imageLocation = url;
				if (user.getRole()==1) {
					httpPublish("app/publish/publishCompanyPin.php");
				}else {
					httpPublish("app/publish/publishQiuDaiZou.php");
				}
			}
			@Override
			public void onFailure(String msg) {
				Toaster.showShort(getApplicationContext(),msg);
			}
			@Override
			public void onError(Exception e) {
				Toaster.showShort(getApplicationContext(), "图片上传失败");
			}
		}).setProgressDialog(this,"正在上传图片..").run();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon set in setActionBar closes the preview and returns to the previous screen.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Only the positive button is wired; it trims the typed text and passes it to uploadName,
	 * which publishes on success.
	 */
	private	void  showEditTextDialog () {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle("设置名字");
		dialog.setMessageHint("发布时显示的发布者的名字");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				String name = dialog.getEditText().trim();
				uploadName(name);
			}
		});
		dialog.show();
	}
	

	/**
	 * Sends the new name through the profile-update endpoint, passing empty strings or zero for
	 * the other profile fields.
	 */
	private void uploadName(final String name) {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("name", name);
		params.put("newTel", "");
		params.put("email", "");
		params.put("gender", 0);
		params.put("city", "");
		params.put("money", 0);
		params.put("length", 0);
		params.put("job", "");
		params.put("edu", "");
		SecretChatRestClient.post("app/info/updatePersonInfo.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String,HttpError>() {
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(),ret.getMessage());
						//更新界面,以及更新全局用户信息中的昵称
						runOnUiThread(new Runnable() {
							// The global sUser is updated as well as the local field, so later
							// reads of SecretChatApplication.sUser see the new name; the publish
							// runs here too, once the name is set.
							public void run() {
								mNameTv.setText(name);
								SecretChatApplication.sUser.setAnonyname(name);
								// The field is reassigned from the global user so that
								// httpPublish's anonymous-name check sees the new name and does
								// not reopen the dialog.
								user = SecretChatApplication.sUser;
								if (user.getRole()==1) {
									httpPublish("app/publish/publishCompanyPin.php");
								}else {
									httpPublish("app/publish/publishQiuDaiZou.php");
								}
							}
						});
					}
					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						Toaster.showShort(getApplicationContext(),ret.getMessage()+"");
					}
				
					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>(){}.getType();
					}
					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>(){}.getType();
					}
				});
	}
	
	private void getCompanyInfo() {
		RequestParams params = new RequestParams();
		// Reads the global user directly, shadowing the field; it is the same object onCreate
		// assigned.
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getUserInfo.php", params,
				new BaseJsonHttpResponseHandler<MyInfo>() {
					// Failures are ignored, so the company block stays as the layout left it and
					// the name view stays empty for role 1.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, MyInfo errorResponse) {
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							MyInfo info) {
						if (info !=null) {
							initCompanyInfo(info);
						}
					}
					@Override
					protected MyInfo parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						// The raw body is parsed straight into MyInfo, with no JsonRet wrapper as
						// in the other requests; any response that parses to null is skipped in
						// onSuccess.
						Gson gson  = new Gson();
						return gson.fromJson(rawJsonData, MyInfo.class);	
					}
				});
	}
}
