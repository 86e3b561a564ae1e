/*
 * A ListView that, after setExpanded(true), measures tall enough for every row instead of the
 * height its parent offers. The flag is read on the next measure pass.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开后显示全部行的 ListView，可放在 ScrollView 或列表项中
 */
public class ExpandableHeightListView extends ListView {

	private boolean mExpanded = false;

	public ExpandableHeightListView(Context context) {
		super(context);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mExpanded) {
			// The top two bits of a MeasureSpec hold the mode, so the largest size that fits is
			// Integer.MAX_VALUE >> 2. AT_MOST lets the list report the sum of all its rows.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
