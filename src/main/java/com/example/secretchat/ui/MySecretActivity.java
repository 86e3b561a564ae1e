/*
 * Shows two fragments in a ViewPager and keeps the two buttons in step with the page shown. A
 * button click moves the pager, and the page change listener then updates the buttons, so swipes
 * and clicks end in the same state. The action bar's return button finishes the activity.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 我的晒槽: hosts MySecretBaskFragment (晒) and MySecretShitFragment (槽) as two pages, with one
 * button per page. The button of the page shown is disabled.
 */
public class MySecretActivity extends SwipeBackActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private Button mBaskBtn;
	private Button mShitBtn;
	private MySecretBaskFragment mBaskFragment;
	private MySecretShitFragment mShitFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_secret);
		setActionBar();

		mBaskBtn = (Button) findViewById(R.id.id_my_secret_bask_btn);
		mShitBtn = (Button) findViewById(R.id.id_my_secret_shit_btn);
		mBaskBtn.setOnClickListener(this);
		mShitBtn.setOnClickListener(this);

		// One instance of each fragment per onCreate; getItem returns these same objects.
		mBaskFragment = new MySecretBaskFragment();
		mShitFragment = new MySecretShitFragment();
		mViewPager = (ViewPager) findViewById(R.id.id_my_secret_vp);
		// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
		// that position yet.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Position 0 is the 晒 page and any other position the 槽 page; getCount limits
				// positions to 0 and 1.
				return position == 0 ? mBaskFragment : mShitFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Swipes change pages without a button click, so the buttons are updated from here.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentButton(position);
			}
		});
		// The listener is not called for the page shown at start, so page 0's button state is set
		// by hand.
		setCurrentButton(0);
	}

	private void setCurrentButton(int position) {
		// Example: position 1 enables the bask button and disables the shit button.
		mBaskBtn.setEnabled(position != 0);
		mShitBtn.setEnabled(position != 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_rollback_ib:
			finish();
			break;
		case R.id.id_my_secret_bask_btn:
			// setCurrentItem fires onPageSelected when the page changes, which updates the
			// buttons.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.id_my_secret_shit_btn:
			mViewPager.setCurrentItem(1);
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
		tvTitle.setText("我的晒槽");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(this);
	}
}
