package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.example.secretchat.R;

/**
 * 主界面: 广场、聊天、发布、我 四个入口
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	// 聊天是第二个标签
	private static final int TAB_CHAT = 1;

	private MainFragment mMainFragment;
	private ChatFragment mChatFragment;
	private MeFragment mMeFragment;
	private Fragment mCurrentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// showType: 0 聘, 1 求带走, 2 晒槽; without it the plaza opens its first page.
		if (getIntent().hasExtra("showType")) {
			mMainFragment = new MainFragment(getIntent().getIntExtra("showType", 1));
		} else {
			mMainFragment = new MainFragment();
		}
		mChatFragment = ChatFragment.newInstance(TAB_CHAT);
		mMeFragment = new MeFragment();

		findViewById(R.id.id_main_tab_plaza).setOnClickListener(this);
		findViewById(R.id.id_main_tab_chat).setOnClickListener(this);
		findViewById(R.id.id_main_tab_publish).setOnClickListener(this);
		findViewById(R.id.id_main_tab_me).setOnClickListener(this);

		showFragment(mMainFragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_main_tab_plaza:
			// 再次点击广场刷新当前页
			if (mCurrentFragment == mMainFragment) {
				mMainFragment.refreshCurrentPage();
			} else {
				showFragment(mMainFragment);
			}
			break;
		case R.id.id_main_tab_chat:
			showFragment(mChatFragment);
			break;
		case R.id.id_main_tab_publish:
			startActivity(new Intent(this, PublishActivity.class));
			break;
		case R.id.id_main_tab_me:
			showFragment(mMeFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * The fragments set their own action bar views when their view is created or resumed, so the
	 * hidden tab is detached (its view destroyed) and the shown one attached again.
	 */
	private void showFragment(Fragment fragment) {
		if (fragment == mCurrentFragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			ft.detach(mCurrentFragment);
		}
		if (fragment.isDetached()) {
			ft.attach(fragment);
		} else {
			ft.add(R.id.id_main_content, fragment);
		}
		ft.commit();
		mCurrentFragment = fragment;
	}
}
