/*
 * Shows the signed-in user's collected jobs. onCreate sets up a return-style action bar, takes the
 * user from the application's static field and posts a collection request once, and the response
 * fills the list with one of two adapters chosen by the user's role.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.CollectAdapter;
import com.example.secretchat.adapter.CompanyCollectAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class MyCollectActivity extends SwipeBackActivity {
	private ListView mCollectLv;
	private User user;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_activity);

		setActionBar();

		// The user must already be set on the application, since its fields are read for the
		// request and again when the response arrives.
		user = SecretChatApplication.sUser;
		mCollectLv = (ListView) findViewById(R.id.id_lv_collect);
		httpGetCollect();
	}

	private void httpGetCollect() {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// The current time in milliseconds is sent with tel, token and role on each request.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		SecretChatRestClient
				.post("app/info/getCollection.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<List<Job>, String>() {
							@Override
							public void onSuccess(JsonRet<List<Job>> ret) {
								// Role 0 gets CollectAdapter and any other role gets
								// CompanyCollectAdapter, both over the same List<Job> data.
								if (user.getRole() == 0) {
									mCollectLv
											.setAdapter(new CollectAdapter(
													MyCollectActivity.this, ret
															.getData()));
								} else {
									mCollectLv
											.setAdapter(new CompanyCollectAdapter(
													MyCollectActivity.this, ret
															.getData()));
								}
								// The server message is toasted on success as well as on failure;
								// appending "" turns a null message into the text "null" instead
								// of passing null.
								Toaster.showShort(getApplicationContext(), ret
										.getMessage() + "");
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								Toaster.showShort(getApplicationContext(), ret
										.getMessage() + "");
							};

							@Override
							public Type getRightType() {
								// The anonymous TypeToken subclass keeps the full generic type
								// JsonRet<List<Job>>, which erasure would otherwise drop.
								return new TypeToken<JsonRet<List<Job>>>() {
								}.getType();
							}

							@Override
							public Type getErrorType() {
								return new TypeToken<JsonRet<String>>() {
								}.getType();
							}
						});
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView tv_title = (TextView) mActionBar.getCustomView()
				.findViewById(R.id.id_title_tv);
		tv_title.setText("我的收藏");

		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back button in the custom bar closes the screen.
						finish();
					}
				});
	}
}
