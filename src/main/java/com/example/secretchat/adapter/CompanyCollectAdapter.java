/*
 * Shows each collected Job as a company_collect_item row with the publisher's head image and
 * anonymous name, the job title, city, wage, years and the publisher's education. Tapping a row
 * opens CollectDetailActivity with the Job under the key "Job". Child views are looked up once per
 * inflated row and kept in a ViewHolder in the view's tag.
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
import com.example.secretchat.ui.CollectDetailActivity;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompanyCollectAdapter extends BaseAdapter<Job> {
	private class ViewHolder {
		LinearLayout item;
		RoundAngleImageView image;
		/**
		 * The degree field is bound to the view with id company_collect_domain and shows the
		 * publisher's education.
		 */
		TextView name, job, address, salary, worktime, degree;
	}

	/**
	 * Kept as an Activity so the click listener can start the detail screen from it.
	 */
	private Activity mActivity;

	public CompanyCollectAdapter(Activity context, List<Job> mData) {
		super(context, mData);
		mActivity = context;
	}

	@Override
	protected View getConvertView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.company_collect_item, parent, false);
			holder = new ViewHolder();
			holder.item=(LinearLayout) convertView.findViewById(R.id.company_collect_item);
			holder.image=(RoundAngleImageView) convertView.findViewById(R.id.company_collect_image);
			holder.name=(TextView) convertView.findViewById(R.id.company_collect_name);
			holder.job=(TextView) convertView.findViewById(R.id.company_collect_job);
			holder.address=(TextView) convertView.findViewById(R.id.company_collect_address);
			holder.salary=(TextView) convertView.findViewById(R.id.company_collect_salary);
			holder.worktime=(TextView) convertView.findViewById(R.id.company_collect_worktime);
			holder.degree=(TextView) convertView.findViewById(R.id.company_collect_domain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Job job = getItem(position);
		// This loads the publisher's head image, not its logo. The URL is BASE_URL, then "app",
		// then the path.
		ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app"+job.getPublisher().getHead(), holder.image);
		// Adding "" turns each value into a String, so a null value shows as the text "null" and
		// does not throw.
		holder.name.setText(job.getPublisher().getAnonyname()+"");
		holder.job.setText(job.getJob() + "");
		holder.address.setText(job.getCity() + "");
		holder.salary.setText(job.getWage() + "");
		holder.worktime.setText(job.getYears() + "");
		holder.degree.setText(job.getPublisher().getEdu() + "");

		// The listener is set again on every bind, so a recycled row opens the Job it now shows.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,CollectDetailActivity.class);
				Bundle b = new Bundle();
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
