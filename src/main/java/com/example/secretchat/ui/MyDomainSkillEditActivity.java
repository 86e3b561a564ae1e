/*
 * Keeps the skill list in one ArrayList that is also the adapter's backing list, so the edit
 * dialog changes mSkills in place and only has to notify the adapter. Nothing reaches the server
 * until "保存": the list is sent as one comma-joined string, and only after the server accepts it is
 * the same list returned to the caller and the screen closed. Leaving through the return button
 * sets no result.
 */
package com.example.secretchat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.HttpError;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Edits the skill list passed by MyDomainSkillActivity in the "skills" extra (null before the first
 * load): "添加技能" adds one, a tap on a skill edits it, an emptied skill is removed. "保存" saves the
 * list (updateSkill.php, joined with ","), hands it back as the activity result ("skills") and closes.
 */
public class MyDomainSkillEditActivity extends SwipeBackActivity implements View.OnClickListener {

	private ListView mSkillLv;
	/**
	 * The same instance is handed to mSkillAdapter; replacing this field with a new list would
	 * leave the adapter showing the old one.
	 */
	private ArrayList<String> mSkills;
	private ArrayAdapter<String> mSkillAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_domain_skill_edit);
		setActionBar();

		// Absent extra gives null, which becomes an empty list so add and save work from the first
		// load.
		mSkills = getIntent().getStringArrayListExtra("skills");
		if (mSkills == null) {
			mSkills = new ArrayList<String>();
		}
		mSkillLv = (ListView) findViewById(R.id.id_skill_edit_lv);
		// ArrayAdapter keeps this list as its data, so add, set and remove on mSkills show up
		// after notifyDataSetChanged.
		mSkillAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSkills);
		mSkillLv.setAdapter(mSkillAdapter);
		mSkillLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header is added to the ListView, so the row position is the index into
				// mSkills.
				showEditTextDialog(position);
			}
		});
		findViewById(R.id.id_skill_edit_add).setOnClickListener(this);
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_title);
		mTitle.setText("专业技能");
		TextView mSave = (TextView) mActionBar.getCustomView().findViewById(R.id.id_publish_edit);
		mSave.setText("保存");
		mSave.setOnClickListener(this);
		// Closing here sets no result, so the caller gets RESULT_CANCELED and keeps its old list.
		mActionBar.getCustomView().findViewById(R.id.id_publish_title_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_publish_title_return:
			finish();
			break;
		case R.id.id_publish_edit:
			httpSaveSkills();
			break;
		case R.id.id_skill_edit_add:
			showEditTextDialog(-1);
			break;
		default:
			break;
		}
	}

	private void httpSaveSkills() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Example: ["Java", "SQL"] is sent as "Java,SQL"; an empty list is sent as "".
		params.put("skills", TextUtils.join(",", mSkills));
		SecretChatRestClient.post("app/info/updateSkill.php", params, new SecretChatBaseJsonHttpResponseHandler<String, HttpError>() {

			@Override
			public void onSuccess(JsonRet<String> ret) {
				Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
				// Returns the list as edited here, not as read back from the server.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("skills", mSkills));
				finish();
			}

			@Override
			public void onFailure(JsonRet<HttpError> ret) {
				// The screen stays open on failure, so the edits are kept and "保存" can be pressed
				// again.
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

	/**
	 * position -1 adds a skill; otherwise the skill at position is changed, or removed when emptied.
	 */
	private void showEditTextDialog(final int position) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle("专业技能");
		// Adding starts from an empty field; editing starts from the current text of that skill.
		dialog.setMessage(position < 0 ? "" : mSkills.get(position));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				// Trimmed first, so a value of only spaces counts as empty.
				String text = dialog.getEditText().trim();
				if (position < 0) {
					// An empty new skill is dropped instead of adding a blank row.
					if (!"".equals(text)) {
						mSkills.add(text);
					}
				} else if ("".equals(text)) {
					// Removing shifts later skills down one index; with ["A", "B", "C"], clearing
					// position 1 leaves ["A", "C"].
					mSkills.remove(position);
				} else {
					mSkills.set(position, text);
				}
				// Needed after every branch because the adapter is not told about changes made
				// directly to mSkills.
				mSkillAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}
}
