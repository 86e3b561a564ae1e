package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.utils.Toaster;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Adds an education entry, or edits the one passed in the "education" extra (EducationHistoryAdapter).
 * "保存" writes it to the list kept by MyEducationHistoryActivity and closes.
 */
public class MyEducationHistoryEditActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mSchoolEt;
	private EducationHistory mEducation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_education_history_edit);

		// null when adding a new entry
		mEducation = (EducationHistory) getIntent().getSerializableExtra("education");
		mSchoolEt = (EditText) findViewById(R.id.id_education_school_et);
		if (mEducation != null && mEducation.getSchool() != null) {
			mSchoolEt.setText(mEducation.getSchool());
		}
		setActionBar();
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_title);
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
		String school = mSchoolEt.getText().toString().trim();
		if ("".equals(school)) {
			Toaster.showShort(this, "请填写学校");
			return;
		}
		JsonArray educations = MyEducationHistoryActivity.loadEducations(this);
		JsonObject education = null;
		// The extra is a copy: the entry to change is the first one with the same school.
		if (mEducation != null) {
			for (JsonElement e : educations) {
				JsonElement old = e.getAsJsonObject().get("school");
				if (old != null && !old.isJsonNull() && old.getAsString().equals(mEducation.getSchool())) {
					education = e.getAsJsonObject();
					break;
				}
			}
		}
		if (education == null) {
			education = new JsonObject();
			educations.add(education);
		}
		education.addProperty("school", school);
		MyEducationHistoryActivity.saveEducations(this, educations);
		Toaster.showShort(this, "保存成功");
		finish();
	}
}
