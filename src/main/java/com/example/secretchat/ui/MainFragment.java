/*
 * Hosts a three-page ViewPager with a row of three buttons and a sliding cursor view beneath them,
 * keeping button colours and cursor position in step with the pager. onCreateView sets up the
 * action bar and measures the cursor from screen width and density. It then inflates the layout
 * and wires buttons, pager, listener and page transformer, and initPage draws the starting state.
 * MyPageChangeListener moves the cursor and blends button text colours during a drag, and records
 * the selection in currentPosition from onPageSelected. A broadcast receiver registered on the
 * host activity forwards praise, collect and comment refreshes to the matching child page.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.secretchat.R;
import com.example.secretchat.adapter.MainFragmentPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainFragment extends Fragment {
	/**
	 * The selected button gets gray text on a white background and the others white text on
	 * transparent; the gray value 102 and white value 255 are also the endpoints of the drag blend
	 * in getToWhiteColor and getToGrayColor.
	 */
	private int color_transpant = Color.argb(0, 0, 0, 0);
	private int color_gray = Color.rgb(102, 102, 102);
	private int color_white = Color.rgb(255, 255, 255);

	private Button qiu, pin, cao;// 3个按钮
	private ViewPager mViewPager;// viewpager

	private QiuFragment mQiuFragment;
	private PinFragment mPinFragment;
	private CaoFragment mCaoFragment;

	private View cursor;
	/**
	 * One third of the screen width, so a cursor whose left edge is cursorWidth * page sits under
	 * that page's button.
	 */
	private int cursorWidth;
	private int cursorHeight;
	private int deviceWidth;

	/**
	 * Index of the shown page, 0 to 2; set by the constructor, read by initPage and
	 * refreshCurrentPage, and updated by onPageSelected.
	 */
	private int currentPosition = 0;

	public MainFragment() {
	}

	/**
	 * Maps showType to a start page: 0 opens page 1, 1 opens page 0, 2 opens page 2; any other
	 * value leaves the default page 0.
	 */
	public MainFragment(int showType) {
		switch (showType) {
		case 0:
			currentPosition = 1;
			break;
		case 1:
			currentPosition = 0;
			break;
		case 2:
			currentPosition = 2;
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initActionBar();// 初始化ActionBar
		// Must run before init, because initPage, called at the end of init, places the cursor
		// using cursorWidth and cursorHeight.
		getCursorData();// 获得屏幕宽度和滑块的高度值，初始化滑块的参数
		View mView = inflater.inflate(R.layout.main_fragment, container, false);
		init(mView);
		return mView;
	}

	private void getCursorData() {
		deviceWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// For example, a 1080 px wide display gives 360 px per page; integer division drops any
		// remainder.
		cursorWidth = deviceWidth / 3;
		float density = getResources().getDisplayMetrics().density;
		// CURSOR_HEIGHT is in dp, so at density 3.0 the value 40 becomes 120 px.
		cursorHeight = (int) (CURSOR_HEIGHT * density);
	}

	private void initActionBar() {
		ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_layout);
		actionBar.getCustomView().findViewById(R.id.id_actionbar_search)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								SearchActivity.class);
						// If SearchActivity is already in the task, the activities above it are
						// finished and it is reused instead of a second copy being stacked.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
	}

	private void init(View v) {
		// 初始化控件
		qiu = (Button) v.findViewById(R.id.button_qiu);
		qiu.setOnClickListener(new MyClickListener(0));
		pin = (Button) v.findViewById(R.id.button_pin);
		pin.setOnClickListener(new MyClickListener(1));
		cao = (Button) v.findViewById(R.id.button_cao);
		cao.setOnClickListener(new MyClickListener(2));

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

		cursor = v.findViewById(R.id.white_cursor);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Child pages are created only when absent, so a later onCreateView on the same instance
		// reuses the three pages that the receiver and refreshCurrentPage call into.
		if (mQiuFragment == null) {
			mQiuFragment = new QiuFragment();
		}
		if (mPinFragment == null) {
			mPinFragment = new PinFragment();
		}
		if (mCaoFragment == null) {
			mCaoFragment = new CaoFragment();
		}
		// Insertion order fixes the page indices 0, 1 and 2, which must match getButton and the
		// MyClickListener indices.
		fragments.add(mQiuFragment);
		fragments.add(mPinFragment);
		fragments.add(mCaoFragment);
		// A limit of 2 keeps both neighbours of any page alive, so with three pages none is torn
		// down when it leaves the screen.
		mViewPager.setOffscreenPageLimit(fragments.size() - 1);
		mViewPager.setAdapter(new MainFragmentPagerAdapter(this, fragments));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());// 设置切换动画

		initPage();
	}

	private void initPage() {
		setTextColor(currentPosition);
		setBackgroundColor(currentPosition);

		int left = cursorWidth * currentPosition;
		int right = left + cursorWidth;

		int top = cursor.getTop();
		int bottom = cursor.getBottom();
		// A view that has not been laid out yet reports 0 bounds, so the bottom is derived from
		// the top; for example, top 0 and cursorHeight 120 give a bottom of 120.
		if (bottom == 0) {
			bottom = top + cursorHeight;
		}

		cursor.layout(left, top, right, bottom);
		// 延迟100毫秒之后刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cursor.invalidate();
			}
		}, 100);

		mViewPager.setCurrentItem(currentPosition);
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * lastOffSet holds the previous drag offset so the direction of the drag can be told;
		 * position holds the last selected page for the idle-state restore.
		 */
		private float lastOffSet = 0f;
		private int position, left, top, right, bottom;
		private Button leftBtn, rightBtn;

		@Override
		public void onPageScrollStateChanged(int state) {
			// The idle state restores the colours of the page last reported by onPageSelected,
			// undoing any blend left by an unfinished drag.
			if (state == ViewPager.SCROLL_STATE_IDLE) {// 两个Fragment无论怎样滑动，最终都会调用到，所以进行处理
				setTextColor(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPx) {
			// The cursor follows the drag continuously: at page 0 with offset 0.5 and cursorWidth
			// 360, right is 540 and left is 180, halfway between the first and second buttons.
			right = (int) (cursorWidth * (position + 1 + offset));
			left = right - cursorWidth;
			top = cursor.getTop();
			bottom = cursor.getBottom();

			cursor.layout(left, top, right, bottom);
			cursor.invalidate();

			// An offset of 0 means the pager rests exactly on a page, so no blend is done and
			// getButton(position + 1) is never asked for a page past the last.
			if (offset > 0) {
				leftBtn = getButton(position);
				rightBtn = getButton(position + 1);
				// A rising offset means moving toward the right-hand page, so each button's colour
				// is blended by offset; a falling offset uses 1 - offset for each button instead.
				if (offset > lastOffSet) {// 从左向右
					leftBtn.setTextColor(getToWhiteColor(offset));
					rightBtn.setTextColor(getToGrayColor(offset));
				} else {// 从右向左
					leftBtn.setTextColor(getToGrayColor(1 - offset));
					rightBtn.setTextColor(getToWhiteColor(1 - offset));
				}
				lastOffSet = offset;
			}
		}

		@Override
		public void onPageSelected(int position) {
			setTextColor(position);
			setBackgroundColor(position);
			this.position = position;

			// The outer field is what initPage and refreshCurrentPage read; this listener's own
			// position copy only serves the idle restore.
			currentPosition = position;
		}
	}

	private class MyClickListener implements View.OnClickListener {
		private int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only requests the page; colours and cursor are then updated through the page change
			// listener.
			mViewPager.setCurrentItem(position);
		}
	}

	private void setBackgroundColor(int position) {
		// All three are cleared first so at most one is highlighted; an index outside 0 to 2
		// leaves none highlighted because getButton returns null.
		resetBackgroundColor();
		Button btn = getButton(position);
		if (btn != null) {
			btn.setBackgroundColor(color_white);
		}
	}

	private void setTextColor(int position) {
		resetTextColor();
		Button btn = getButton(position);
		if (btn != null) {
			btn.setTextColor(color_gray);
		}
	}

	/**
	 * Returns null for any index outside 0 to 2.
	 */
	private Button getButton(int index) {
		Button btn = null;
		switch (index) {
		case 0:
			btn = qiu;
			break;
		case 1:
			btn = pin;
			break;
		case 2:
			btn = cao;
			break;
		}
		return btn;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private child fragment manager field to null after detach; a
		// missing field or denied access is rethrown unchecked and ends the app rather than being
		// ignored.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private int getToWhiteColor(float offset) {
		// Linear from gray 102 at offset 0 to white 255 at offset 1; for example, 0.5 gives 102 +
		// 76 = 178.
		int tmp = 102 + (int) (153 * offset);
		return Color.rgb(tmp, tmp, tmp);
	}

	private int getToGrayColor(float offset) {
		// Linear from white 255 down to gray 102; for example, 0.5 gives 255 - 76 = 179.
		int tmp = 255 - (int) (153 * offset);
		return Color.rgb(tmp, tmp, tmp);
	}

	private void resetTextColor() {
		qiu.setTextColor(color_white);
		pin.setTextColor(color_white);
		cao.setTextColor(color_white);
	}

	private void resetBackgroundColor() {
		qiu.setBackgroundColor(color_transpant);
		pin.setBackgroundColor(color_transpant);
		cao.setBackgroundColor(color_transpant);
	}

	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is built once per instance; registering in onCreate is paired with
		// unregistering in onDestroy on the same host activity.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Missing extras default to -1; they are read for every action, including the
					// comment actions that ignore them.
					int position = intent.getIntExtra("position", -1);
					int isCollect = intent.getIntExtra("isCollect", -1);
					int isPraise = intent.getIntExtra("isPraise", -1);
					// Each action is tested on its own; the cao praise/collect action refreshes
					// only praise.
					if ("REFRESH_PRAISE_COLLECT_PIN".equals(intent.getAction())) {
						mPinFragment.refreshPraise(isPraise, position);
						mPinFragment.refreshCollect(isCollect, position);
					}
					if ("REFRESH_PRAISE_COLLECT_QIU".equals(intent.getAction())) {
						mQiuFragment.refreshPraise(isPraise, position);
						mQiuFragment.refreshCollect(isCollect, position);
					}
					if ("REFRESH_PRAISE_COLLECT_CAO".equals(intent.getAction())) {
						mCaoFragment.refreshPraise(isPraise, position);
					}

					// getStringExtra returns null when no id extra was sent.
					String jobId = intent.getStringExtra("id");
					if ("REFRESH_PIN_COMMENTS".equals(intent.getAction())) {
						mPinFragment.refreshComments(jobId);
					}
					if ("REFRESH_QIU_COMMENTS".equals(intent.getAction())) {
						mQiuFragment.refreshComments(jobId);
					}
					if ("REFRESH_CAO_COMMENTS".equals(intent.getAction())) {
						mCaoFragment.refreshComments(jobId);
					}
				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("REFRESH_PRAISE_COLLECT_PIN");
		intentFilter.addAction("REFRESH_PRAISE_COLLECT_QIU");
		intentFilter.addAction("REFRESH_PRAISE_COLLECT_CAO");
		intentFilter.addAction("REFRESH_PIN_COMMENTS");
		intentFilter.addAction("REFRESH_QIU_COMMENTS");
		intentFilter.addAction("REFRESH_CAO_COMMENTS");
		// Registered on the host activity, so the fragment must already be attached here.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Refreshes only the page recorded in currentPosition; any other value does nothing.
	 */
	public void refreshCurrentPage() {
		switch (currentPosition) {
		case 0:
			mQiuFragment.refreshList();
			break;
		case 1:
			mPinFragment.refreshList();
			break;
		case 2:
			mCaoFragment.refreshList();
			break;
		}
	}

	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.75f;

		@Override
		@SuppressLint("NewApi")
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			Log.e("TAG", view + " , " + position);

			// position is the page's distance from the centre in page widths: 0 is centred, -1 is
			// one page to the left, 1 one page to the right.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
										// Modify the default slide transition
										// to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// The scale factor shrinks the page linearly with distance, clamped at MIN_SCALE;
				// for example, position 0.1 gives 0.9, and any distance beyond 0.15 gives 0.85.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// A page left of centre is shifted right and a page right of centre is shifted
					// left, pulling the shrunken page back toward the centre.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				// The alpha maps scale 0.85 to 1 onto 0.75 to 1; for example, scale 0.9 gives 0.75
				// + 0.05 / 0.15 * 0.25, about 0.833.
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Cursor height in dp; getCursorData converts it to pixels.
	 */
	private static final int CURSOR_HEIGHT = 40;
}
