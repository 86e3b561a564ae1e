/*
 * Binds each Experience to a one-line row that shows its job value, using a ViewHolder kept on the
 * view's tag so recycled rows skip the view lookup. Reaching the last item does nothing, so
 * nothing more is loaded.
 */
package com.example.secretchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Experience;

import java.util.List;

public class ExperienceAdapter extends BaseAdapter<Experience> {
	public ExperienceAdapter(Context context, List<Experience> list) {
		super(context, list);
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = getInflater().inflate(R.layout.experience_item, parent, false);
			holder = new ViewHolder();
			holder.mExperienceTv = (TextView) convertView.findViewById(R.id.tv_experience);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final Experience experience = getItem(position);
		holder.mExperienceTv.setText(experience.getJob());
		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	static class ViewHolder {
		/**
		 * The text view that shows the experience's job value, found once when the row is
		 * inflated.
		 */
		TextView mExperienceTv;	//工作经验
	}
}
