/*
 * Shows each saved Job as an item_collect row with the publisher's logo and the job name. Tapping
 * a row opens CollectCompanyDetailActivity with that Job. Rows are recycled: child views are
 * looked up once per inflated view and kept in a ViewHolder stored in the view's tag.
 */
package com.example.secretchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Job;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.CollectCompanyDetailActivity;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectAdapter extends BaseAdapter<Job> {
	/**
	 * Holds the row's child views so a recycled row can skip findViewById.
	 */
	private class ViewHolder {
		LinearLayout item;
		RoundAngleImageView iv;
		TextView tv;
	}
	
	/**
	 * Kept as an Activity so the click listener can call startActivity on it.
	 */
	private Activity mActivity;

	public CollectAdapter(Activity context, List<Job> mData) {
		super(context, mData);
		mActivity = context;
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// holder is attached as the tag.
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.item_collect, parent, false);
			holder = new ViewHolder();
			holder.item=(LinearLayout) convertView.findViewById(R.id.my_collect_item);
			holder.iv = (RoundAngleImageView) convertView.findViewById(R.id.my_collect_imageview);
			holder.tv = (TextView) convertView.findViewById(R.id.my_collect_textview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Job job = getItem(position);
		// The URL is BASE_URL, then "app", then the logo path; a logo "/img/a.png" loads BASE_URL
		// + "app/img/a.png".
		ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app"+job.getPublisher().getLogo(), holder.iv);
		holder.tv.setText(job.getName());
		// The listener is set again on every bind, so a recycled row opens the Job it now shows,
		// not the one it showed before.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,CollectCompanyDetailActivity.class);
				Bundle b = new Bundle();
				// The detail screen reads the Job from the extras under the key "Job".
				b.putSerializable("Job", job);
				intent.putExtras(b);
				mActivity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Nothing happens when the last row is shown, so this list loads no more pages.
	 */
	@Override
	protected void onLastItemVisible() {

	}

}
