/*
 * A stand-in for the android-wheel library's WheelView, written from the app's calls
 * (ui/MyWorkExperienceEditActivity.java). It shows the current item of its adapter; a tap on
 * the upper half selects the previous item, a tap on the lower half the next one. A change of
 * the current item is told to the OnWheelChangedListeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends TextView {

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	// This stand-in shows only the current item; the count is kept as set.
	private int mVisibleItems = 5;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		showCurrentItem();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Selects the item at index; an index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		showCurrentItem();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, mCurrentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCurrentItem(event.getY() < getHeight() / 2f ? mCurrentItem - 1 : mCurrentItem + 1);
			performClick();
		}
		return true;
	}

	private void showCurrentItem() {
		if (mAdapter != null && mCurrentItem < mAdapter.getItemsCount()) {
			setText(mAdapter.getItemText(mCurrentItem));
		} else {
			setText("");
		}
	}
}
