/*
 * Base for list adapters over a List<T>. getView has the subclass build each row in
 * getConvertView, then calls onLastItemVisible for the final position. addAll and clear refresh
 * the list unless notification was switched off.
 */
package com.example.secretchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类在 getConvertView 中生成每一行，显示到最后一行时回调 onLastItemVisible。
 * 修改数据的方法默认会刷新列表，setNotifyOnChange(false) 后直到下一次 notifyDataSetChanged 前不刷新。
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context mContext;
	private LayoutInflater mInflater;
	private List<T> mList;
	/**
	 * setNotifyOnChange(false) clears this flag and notifyDataSetChanged sets it back to true, so
	 * only the changes made before the next refresh skip the refresh.
	 */
	private boolean mNotifyOnChange = true;

	public BaseAdapter(Context context, List<T> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList, so getCount and the mutators never see null. A
		// passed list is kept by reference, not copied.
		mList = list == null ? new ArrayList<T>() : list;
	}

	protected abstract View getConvertView(int position, View convertView, ViewGroup parent);

	/**
	 * 列表显示到最后一行时调用
	 */
	protected abstract void onLastItemVisible();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getConvertView(position, convertView, parent);
		// Runs every time the last row's view is built, so scrolling away and back fires it again.
		// With 5 items it fires for position 4.
		if (position == getCount() - 1) {
			onLastItemVisible();
		}
		return view;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Does not refresh the view; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
	}

	public void addAll(List<? extends T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mList.clear();
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}
}
