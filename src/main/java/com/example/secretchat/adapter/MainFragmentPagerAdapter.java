/*
 * Feeds a ViewPager from a fixed list of fragments, one page per entry, in list order.
 */
package com.example.secretchat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 广场的三个页面（求带走、聘、晒），由父 Fragment 的子 FragmentManager 管理
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;

	public MainFragmentPagerAdapter(Fragment parent, ArrayList<Fragment> fragments) {
		// Using the parent's child manager ties the pages' lifecycle to that parent fragment.
		super(parent.getChildFragmentManager());
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
