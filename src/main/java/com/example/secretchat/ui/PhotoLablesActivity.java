/*
 * Second step of publishing: collects the post's text fields and an optional image, then hands
 * everything to LablePreviewActivity. The user's role, read once in onCreate, decides whether
 * company size or domain skills is shown and which of the two is passed on. The image is either
 * the one picked through Crop.pickImage, kept as a Uri, or the server path received in
 * "defaultImage". The "datas" extra from the previous step is passed through unchanged.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

/**
 * 发布求带走/聘的第二步: 选择图片, 填写职位、地址、薪资等, 然后预览
 */
public class PhotoLablesActivity extends SwipeBackActivity implements
		MenuItem.OnMenuItemClickListener, View.OnClickListener {

	private ImageView mPhotoIv;
	private EditText mJobEt;
	private EditText mAddressEt;
	private EditText mSalaryEt;
	private EditText mWorktimeEt;
	// 企业填公司规模, 个人填专业技能
	private EditText mCompanysizeEt;
	private EditText mDomainEt;
	private EditText mResumeEt;

	/**
	 * A server path, never null after onCreate; empty means no default image.
	 */
	private String mDefaultImage;
	// 从图库选择的图片, 没有选择时使用默认图片
	private Uri mPhotoUri;
	private boolean mIsCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_lables_activity);
		setActionBar();
		// Role 1 is treated as a company; every other role as a person.
		mIsCompany = SecretChatApplication.sUser.getRole() == 1;

		mPhotoIv = (ImageView) findViewById(R.id.id_photo_lables_iv);
		mPhotoIv.setOnClickListener(this);
		mJobEt = (EditText) findViewById(R.id.id_photo_lables_job);
		mAddressEt = (EditText) findViewById(R.id.id_photo_lables_address);
		mSalaryEt = (EditText) findViewById(R.id.id_photo_lables_salary);
		mWorktimeEt = (EditText) findViewById(R.id.id_photo_lables_worktime);
		mCompanysizeEt = (EditText) findViewById(R.id.id_photo_lables_companysize);
		mDomainEt = (EditText) findViewById(R.id.id_photo_lables_domain);
		mResumeEt = (EditText) findViewById(R.id.id_photo_lables_resume);
		// Only one of the two fields is visible, and only that one is passed to the preview.
		mCompanysizeEt.setVisibility(mIsCompany ? View.VISIBLE : View.GONE);
		mDomainEt.setVisibility(mIsCompany ? View.GONE : View.VISIBLE);
		mResumeEt.setHint(mIsCompany ? "公司简介" : "个人简介");

		// A missing extra becomes "", which skips loading and is passed on as an empty
		// imageLocation.
		mDefaultImage = getIntent().getStringExtra("defaultImage");
		if (mDefaultImage == null) {
			mDefaultImage = "";
		}
		// The path is appended after BASE_URL + "app", so "/img/a.png" loads BASE_URL +
		// "app/img/a.png".
		if (!mDefaultImage.isEmpty()) {
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + mDefaultImage, mPhotoIv);
		}
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setIcon(R.drawable.ic_exit);
		mActionBar.setCustomView(R.layout.custom_title_text);
		mActionBar.setHomeButtonEnabled(true);
		((TextView) mActionBar.getCustomView().findViewById(R.id.title_tv)).setText("填写信息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_photo_lables_iv:
			// 打开图库
			Crop.pickImage(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Only a successful pick with a result Intent is handled; a cancelled pick keeps the image
		// shown before.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && result != null) {
			Bitmap bitmap = BitmapUtils.decodeUriAsBitmap(getApplicationContext(),
					result.getData());
			if (bitmap != null) {
				// The Uri is kept only when it decodes to a bitmap, so preview never gets an image
				// that failed to load here.
				mPhotoUri = result.getData();
				mPhotoIv.setImageBitmap(bitmap);
			}
		}
		// Called for every request code so results meant for others still reach the base class.
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.next_menu, menu);
		menu.findItem(R.id.next_menu).setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.next_menu:
			preview();
			break;
		default:
			break;
		}
		// Returning true consumes the click, so onOptionsItemSelected is not also called for the
		// next item.
		return true;
	}

	private void preview() {
		String job = mJobEt.getText().toString().trim();
		String address = mAddressEt.getText().toString().trim();
		String salary = mSalaryEt.getText().toString().trim();
		String worktime = mWorktimeEt.getText().toString().trim();
		// Both optional fields are read, but only the one matching the role is put into the Intent
		// below.
		String companysize = mCompanysizeEt.getText().toString().trim();
		String domain = mDomainEt.getText().toString().trim();
		String resume = mResumeEt.getText().toString().trim();
		Intent intent = new Intent(this, LablePreviewActivity.class);
		intent.putExtra("job", job);
		intent.putExtra("address", address);
		intent.putExtra("salary", salary);
		intent.putExtra("worktime", worktime);
		// The preview receives only one of "companysize" and "domain", depending on the role.
		if (mIsCompany) {
			intent.putExtra("companysize", companysize);
		} else {
			intent.putExtra("domain", domain);
		}
		intent.putExtra("individualResume", resume);
		// Passed through as received; null if the previous step gave no "datas".
		intent.putExtra("datas", getIntent().getSerializableExtra("datas"));
		// imageLocation: 不传(null) 上传所选图片, "" 上传默认显示的图片, 否则为服务器中的图片
		if (mPhotoUri != null) {
			// The picked image travels as the Intent's data, not as an extra, and imageLocation is
			// left out.
			intent.setData(mPhotoUri);
			// Lets the preview read the picked Uri, which may be a content Uri this activity was
			// granted.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Sends the default path, "" when there is none.
			intent.putExtra("imageLocation", mDefaultImage);
		}
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
