/*
 * Row wrapper for CommonAdapter. It inflates the layout once, tags the row with itself, and caches
 * child views by id so that findViewById runs once per id per row.
 */
package com.example.secretchat.adapter.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行缓存，按 id 缓存已找到的子 View
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Assumes convertView was made here; any other tag makes this cast throw
		// ClassCastException.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// V is not checked: asking for a TextView at an ImageView's id fails with
		// ClassCastException at the caller's assignment.
		return (V) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
}
