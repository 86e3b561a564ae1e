package com.example.secretchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.EducationHistoryAdapter;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育经历: lists the user's education entries (EducationHistoryAdapter; a tap opens the editor) and
 * adds one with "添加教育经历". No endpoint stores education, so the list is kept on the device, per
 * user, in the "education" preferences.
 */
public class MyEducationHistoryActivity extends SwipeBackActivity implements View.OnClickListener {

	private ListView mEducationLv;
	private EducationHistoryAdapter mEducationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_education_history);
		setActionBar();

		mEducationLv = (ListView) findViewById(R.id.id_education_list_lv);
		mEducationAdapter = new EducationHistoryAdapter(this, null);
		mEducationLv.setAdapter(mEducationAdapter);
		findViewById(R.id.id_my_education_history).setOnClickListener(this);
	}

	/**
	 * Reloads after returning from the editor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<EducationHistory> educations = DefaultGson.get().fromJson(loadEducations(this),
				new TypeToken<ArrayList<EducationHistory>>() {
				}.getType());
		mEducationAdapter.setList(educations);
		mEducationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_rollback_ib:
			finish();
			break;
		case R.id.id_my_education_history:
			startActivity(new Intent(this, MyEducationHistoryEditActivity.class));
			break;
		default:
			break;
		}
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView tvTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv);
		tvTitle.setText("教育经历");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(this);
	}

	/**
	 * The stored list, as JSON objects in the entity's form ({"school": ...}).
	 */
	static JsonArray loadEducations(Context context) {
		String json = context.getSharedPreferences("education", Context.MODE_PRIVATE)
				.getString(Utils.getUser().getTel(), "[]");
		return DefaultGson.get().fromJson(json, JsonArray.class);
	}

	static void saveEducations(Context context, JsonArray educations) {
		context.getSharedPreferences("education", Context.MODE_PRIVATE).edit()
				.putString(Utils.getUser().getTel(), educations.toString()).commit();
	}
}
