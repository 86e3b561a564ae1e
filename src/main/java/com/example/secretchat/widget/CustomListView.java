/*
 * A ListView with a tip line above its rows and another below them. Touch handling follows a
 * downward drag that starts at the top row; releasing past mRefreshDistance sets mRefreshing and
 * calls the refresh listener. Coming to rest on the last row sets mLoading and calls the load
 * listener. Each flag stays set, and blocks another call, until the matching complete method
 * clears it and hides its tip.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 刷新或加载完成后由调用者调用 onRefreshComplete() / onLoadMoreComplete()。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 下拉超过这个距离(dp)松开即刷新
	 */
	private static final int REFRESH_DISTANCE_DP = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	private TextView mHeaderTv;
	private TextView mFooterTv;

	/**
	 * Pixel form of REFRESH_DISTANCE_DP, also used for the tips' padding. At density 2 it is
	 * 120px, which gives 30px of padding.
	 */
	private int mRefreshDistance;
	private float mStartY;
	/**
	 * True while the current drag started at the first row or has since reached it; only then does
	 * a move update the header.
	 */
	private boolean mRecording = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// This must be set before createTipView runs, because that method reads it for the
		// padding; in the other order the padding would be 0.
		mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		mHeaderTv = createTipView(context);
		mFooterTv = createTipView(context);
		// The containers are added rather than the TextViews. Passing false for isSelectable keeps
		// the tips from being selected or clicked as rows.
		addHeaderView((LinearLayout) mHeaderTv.getParent(), null, false);
		addFooterView((LinearLayout) mFooterTv.getParent(), null, false);
		setOnScrollListener(this);
	}

	/**
	 * 提示文字放在一个容器里，文字隐藏时容器高度为 0
	 */
	private TextView createTipView(Context context) {
		LinearLayout container = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int padding = mRefreshDistance / 4;
		tv.setPadding(0, padding, 0, padding);
		tv.setVisibility(GONE);
		container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag that starts lower down is not counted yet. The MOVE case starts recording
				// once the list reaches the top and measures from that point.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = ev.getY();
				}
				if (mRecording) {
					float distance = ev.getY() - mStartY;
					// Dragging back above the starting point hides the tip again.
					if (distance > 0) {
						mHeaderTv.setText(distance > mRefreshDistance ? "松开刷新" : "下拉刷新");
						mHeaderTv.setVisibility(VISIBLE);
					} else {
						mHeaderTv.setVisibility(GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The distance is checked again at release, so a short pull only hides the tip.
				if (mRecording && ev.getY() - mStartY > mRefreshDistance) {
					mRefreshing = true;
					mHeaderTv.setText("正在刷新...");
					mHeaderTv.setVisibility(VISIBLE);
					mRefreshListener.onRefresh();
				} else {
					mHeaderTv.setVisibility(GONE);
				}
				mRecording = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mHeaderTv.setVisibility(GONE);
				mRecording = false;
				break;
			}
		}
		// The parent still gets every event, so normal scrolling works while a pull is being
		// followed.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderTv.setVisibility(GONE);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFooterTv.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this is true when the footer is the last
		// visible position.
		if (scrollState == SCROLL_STATE_IDLE && mLoadMoreListener != null && !mLoading
				&& getLastVisiblePosition() == getCount() - 1) {
			mLoading = true;
			mFooterTv.setText("正在加载...");
			mFooterTv.setVisibility(VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Left empty; loading is decided only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
