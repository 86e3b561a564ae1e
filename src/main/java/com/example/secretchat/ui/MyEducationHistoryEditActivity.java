/*
 * Edits one school name, either empty for a new entry or pre-filled from the "education" extra.
 * The title shows whether it adds or edits, and "保存" checks the field, posts it to
 * updateEducation.php and closes on success. The list screen reloads in its onResume, so no result
 * needs to be returned.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * Adds an education entry, or edits the one passed in the "education" extra (EducationHistoryAdapter).
 * "保存" saves it (updateEducation.php; "old" names the edited entry by its school) and closes.
 */
public class MyEducationHistoryEditActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mSchoolEt;
	/**
	 * Null when adding; read once in onCreate and used for the title and the "old" parameter.
	 */
	private EducationHistory mEducation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_education_history_edit);

		// null when adding a new entry
		mEducation = (EducationHistory) getIntent().getSerializableExtra("education");
		// Filled only when editing an entry that has a school; otherwise the field starts empty.
		mSchoolEt = (EditText) findViewById(R.id.id_education_school_et);
		if (mEducation != null && mEducation.getSchool() != null) {
			mSchoolEt.setText(mEducation.getSchool());
		}
		// Called after mEducation is read, because the title depends on whether it is null.
		setActionBar();
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_title);
		// A non-null entry means edit, a null one means add.
		mTitle.setText(mEducation == null ? "添加教育经历" : "编辑教育经历");
		TextView mSave = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_edit);
		mSave.setText("保存");
		mSave.setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_publish_title_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_publish_title_return:
			finish();
			break;
		case R.id.id_publish_edit:
			saveEducation();
			break;
		default:
			break;
		}
	}

	private void saveEducation() {
		// Trimmed, so a name of only spaces is treated as missing.
		String school = mSchoolEt.getText().toString().trim();
		// Nothing is sent without a school name; the user gets a hint and stays on the screen.
		if ("".equals(school)) {
			Toaster.showShort(this, "请填写学校");
			return;
		}
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("school", school);
		// Only edits send "old", which lets the server tell an edit from an add.
		if (mEducation != null) {
			// The school as it was when the screen opened, not the edited text, so renaming "A" to
			// "B" sends old="A" and school="B".
			params.put("old", mEducation.getSchool());
		}
		SecretChatRestClient.post("app/info/updateEducation.php", params, new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {

			@Override
			public void onSuccess(JsonRet<String> ret) {
				Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
				// Closing returns to the list, whose onResume fetches the updated entries.
				finish();
			}

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				// The screen stays open on failure so the text can be corrected and saved again.
				Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<HttpError>>() {
				}.getType();
			}
		});
	}
}
