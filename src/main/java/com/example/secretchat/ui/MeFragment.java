/*
 * Builds the "我" tab: each entry row in the inflated layout sends its clicks to this fragment, and
 * onClick maps the row id to an activity to start. The signed-in user in
 * SecretChatApplication.sUser is read when the view is created and on each click, so it must be
 * set before this fragment is shown. The company introduction row works differently: it first
 * fetches the profile from the server and starts its activity only from the response.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * "我" 标签: 每个个人界面一个入口
 */
public class MeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Each id here gets this fragment as its click listener, so each one needs a matching case in
	 * onClick to do anything.
	 */
	private static final int[] ENTRY_IDS = { R.id.id_me_setting_data,
			R.id.id_me_photo_resume, R.id.id_me_secret, R.id.id_me_collect,
			R.id.id_me_work_experience, R.id.id_me_domain_skill,
			R.id.id_me_education, R.id.id_me_company_industry,
			R.id.id_me_company_album, R.id.id_me_more };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		for (int id : ENTRY_IDS) {
			// The result of findViewById is used directly, so every listed id must exist in
			// fragment_me.
			view.findViewById(id).setOnClickListener(this);
		}
		// 企业简介和企业相册只对企业用户显示
		int visibility = SecretChatApplication.sUser.getRole() == 1 ? View.VISIBLE
				: View.GONE;
		view.findViewById(R.id.id_me_company_industry).setVisibility(visibility);
		view.findViewById(R.id.id_me_company_album).setVisibility(visibility);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 其他标签设置了自己的ActionBar, 这里换回标题
		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		// setDisplayOptions replaces the whole option set, which turns off any custom view another
		// tab left in place and leaves only the plain title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setTitle("我");
	}

	@Override
	public void onClick(View v) {
		// Stays null for the company introduction row, which starts its activity itself after the
		// request, and for unknown ids; in both cases nothing is started below.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.id_me_setting_data:
			// Role 1 opens the company settings screen; any other role opens the personal one.
			target = SecretChatApplication.sUser.getRole() == 1 ? CompanySettingDataActivity.class
					: MySettingDataActivity.class;
			break;
		case R.id.id_me_photo_resume:
			target = MyPhotoResumeActivity.class;
			break;
		case R.id.id_me_secret:
			target = MySecretActivity.class;
			break;
		case R.id.id_me_collect:
			target = MyCollectActivity.class;
			break;
		case R.id.id_me_work_experience:
			target = MyWorkExperienceActivity.class;
			break;
		case R.id.id_me_domain_skill:
			target = MyDomainSkillActivity.class;
			break;
		case R.id.id_me_education:
			target = MyEducationHistoryActivity.class;
			break;
		case R.id.id_me_company_industry:
			openCompanyIndustry();
			break;
		case R.id.id_me_company_album:
			target = CompanyAlbumActivity.class;
			break;
		case R.id.id_me_more:
			target = MyMoreActivity.class;
			break;
		default:
			break;
		}
		if (target != null) {
			startActivity(new Intent(getActivity(), target));
		}
	}

	/**
	 * CompanyIndustryActivity needs the present introduction as the "about" extra, so the profile
	 * is fetched first (its fields are at the top level of the body).
	 */
	private void openCompanyIndustry() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// Current time in milliseconds, sent with tel, token and role as on the other requests in
		// these screens.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getUserInfo.php", params,
				new BaseJsonHttpResponseHandler<JSONObject>() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, JSONObject errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, JSONObject info) {
						// The response can arrive after the fragment has left its activity;
						// getActivity() is then null and no Intent can be built.
						if (info == null || getActivity() == null) {
							return;
						}
						Intent intent = new Intent(getActivity(),
								CompanyIndustryActivity.class);
						// isNull is true for a missing key and for a JSON null, so both give an
						// empty string instead of optString turning a JSON null into the text
						// "null".
						intent.putExtra("about", info.isNull("about") ? ""
								: info.optString("about"));
						startActivity(intent);
					}

					@Override
					protected JSONObject parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// The whole raw body is read as one JSON object, with no wrapper to
						// unpack.
						return new JSONObject(rawJsonData);
					}
				});
	}
}
