/*
 * Shows one Domain per row as its skill text, reusing the ViewHolder of each recycled row.
 */
package com.example.secretchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Domain;

import java.util.List;

/**
 * 专业技能列表，每行显示一项技能
 */
public class DomainAdapter extends BaseAdapter<Domain> {

	public DomainAdapter(Context context, List<Domain> list) {
		super(context, list);
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its holder is stored as the
		// tag, so later reuse skips findViewById.
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.domain_item, parent, false);
			holder = new ViewHolder();
			holder.mDomainTv = (TextView) convertView.findViewById(R.id.tv_domain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mDomainTv.setText(getItem(position).getSkill());
		return convertView;
	}

	/**
	 * Nothing happens when the last skill row is shown.
	 */
	@Override
	protected void onLastItemVisible() {
	}

	static class ViewHolder {
		TextView mDomainTv;	//专业技能
	}
}
