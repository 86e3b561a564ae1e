/*
 * Shows the user's education entries in a ListView whose adapter starts empty and is filled from
 * getEducation.php. The request runs in onResume, so the list is fetched when the screen first
 * opens and again after each return from MyEducationHistoryEditActivity, which is where entries
 * are added or changed. The adapter's list is replaced wholesale on each successful response.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.EducationHistoryAdapter;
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
import java.util.List;

/**
 * 教育经历: lists the user's education entries (EducationHistoryAdapter; a tap opens the editor) and
 * adds one with "添加教育经历". The list is loaded from the server (getEducation.php).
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
		// No list until the first response; onResume fills it.
		mEducationAdapter = new EducationHistoryAdapter(this, null);
		mEducationLv.setAdapter(mEducationAdapter);
		// This view starts the editor without an entry, which the editor treats as adding a new
		// one.
		findViewById(R.id.id_my_education_history).setOnClickListener(this);
	}

	/**
	 * Reloads after returning from the editor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this covers the first load as well as every
		// return from the editor.
		httpGetEducation();
	}

	private void httpGetEducation() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Each call sends a new request; an older response arriving late can still replace a newer
		// list.
		SecretChatRestClient.post("app/info/getEducation.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<EducationHistory>, HttpError>() {

					@Override
					public void onSuccess(JsonRet<List<EducationHistory>> ret) {
						// Replaces the adapter's whole list with the server's, so entries deleted
						// elsewhere disappear too.
						mEducationAdapter.setList(ret.getData());
						mEducationAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(JsonRet<HttpError> ret) {
						// On failure the list shown before stays as it was.
						Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<List<EducationHistory>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<HttpError>>() {
						}.getType();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The return button of the action bar set up in setActionBar.
		case R.id.id_rollback_ib:
			finish();
			break;
		case R.id.id_my_education_history:
			// No "education" extra is put, so the editor opens in add mode with the "添加教育经历"
			// title.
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
}
