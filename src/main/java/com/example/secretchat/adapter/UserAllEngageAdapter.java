/*
 * Binds each Job to a posting row showing its logo, background image, company, job title, poster
 * name, relative publish time, tags and details such as city, wage, years and company size. Views
 * are found once per inflated row and reused through a ViewHolder kept in the view tag. Images
 * load through the shared ImageLoader with memory and disk caching, and rows without an image get
 * a fixed drawable.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UserAllEngageAdapter extends BaseAdapter<Job>
{
	private Activity mActivity;
	
	public UserAllEngageAdapter(Activity ctx, List<Job> mDatas)
	{
		super(ctx, mDatas);
		this.mActivity = ctx;
	}

	/**
	 * Overwritten on every bind, so after getConvertView returns it holds the item of the most
	 * recently bound row.
	 */
	private Job job;
	
	@SuppressLint("NewApi")
	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = getInflater().inflate(R.layout.user_all_engage_item, parent, false);
			holder = new ViewHolder();

			holder.mTagGv = (ExpandableHeightGridView) convertView.findViewById(R.id.id_user_all_engage_tag_gv);
			holder.mTagGv.setExpanded(true);
			
			holder.mDomainTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_job);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_address);
			holder.mSalaryTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_salary);
			holder.mWorkTimeTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_work_time);
			holder.mSizeTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_size);
			holder.mBackgroundIv = (ImageView) convertView.findViewById(R.id.id_user_all_engage_image_bg);
			holder.mAboutEt = (TextView) convertView.findViewById(R.id.id_user_all_engage_about_content);
			holder.mHeadIv = (RoundAngleImageView) convertView.findViewById(R.id.id_user_all_engage_head_iv);
			holder.mCompanyTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_company_tv);
			holder.mJobTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_job_tv);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_name_tv);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.id_user_all_engage_time_tv);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		job = getItem(position);
		
		String headUrl = job.getLogo();
		if (headUrl != null && !headUrl.isEmpty())
		{
			ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + headUrl, holder.mHeadIv, cacheImage());
		} else
		{
			// Without a logo, pending loads for this view are cancelled and the launcher icon is
			// shown, so a recycled row neither keeps nor later receives another row's logo.
			ImageLoader.getInstance().cancelDisplayTask(holder.mHeadIv);
			holder.mHeadIv.setImageDrawable(null);
			holder.mHeadIv.setBackgroundResource(R.drawable.ic_launcher);
		}
		String imageUrl = job.getImage();
		if (imageUrl != null && !imageUrl.isEmpty())
		{
			ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + imageUrl, holder.mBackgroundIv, cacheImage());
		} else
		{
			ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
			holder.mBackgroundIv.setImageDrawable(null);
			holder.mBackgroundIv.setBackgroundResource(R.drawable.ic_plaza_background);
		}
		holder.mCompanyTv.setText(job.getName() + "");
		// getJob is checked for null so a missing title shows empty text; the same value also
		// fills mDomainTv below.
		holder.mJobTv.setText(job.getJob()==null?"":job.getJob());
		holder.mNameTv.setText(job.getUsername() + "");
		
		try
		{
			// The pattern must match the pubdate string exactly or parse throws, which leaves the
			// time text blank.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.parse(job.getPubdate());
			long now = System.currentTimeMillis();
			String lasttime = job.getPubdate();
			Date publishDate = df.parse(lasttime);
			long last = publishDate.getTime();
			// Same buckets as MyShaiCaoAdapter: whole days since publishing plus one. Under 4 goes
			// to Utils.getDateBefore, then come 一周内 and 一月内, then month-day within a year, and
			// after that the full date part.
			long days = ((now - last) / 86400000L) + 1;
			if (days < 4)
			{
				holder.mTimeTv.setText(Utils.getDateBefore(publishDate, days + "天内"));
			} else if (days < 8)
			{
				holder.mTimeTv.setText("一周内");
			} else if (days < 31)
			{
				holder.mTimeTv.setText("一月内");
			} else if (days < 366)
			{
				String month[] = lasttime.split(" ")[0].split("-");
				holder.mTimeTv.setText(month[1] + "-" + month[2]);
			} else
			{
				holder.mTimeTv.setText(lasttime.split(" ")[0]);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			holder.mTimeTv.setText("");
		}
		
		//设置标签
		String tag = job.getTag();
		if (tag != null && tag.length() != 0)
		{
			String[] label;
			// Tags are joined by "**", and the regex escapes each * because a bare * is a
			// quantifier. So "a**b**c" splits into a, b and c, and a tag without the separator
			// becomes a single item.
			if (tag.contains("**"))
			{
				label = tag.split("\\*\\*");
			} else
			{
				label = new String[] { tag };
			}
			// Each tag string is wrapped in a QiuTemplate so the grid's CommonAdapter can show it
			// through getName.
			List<String> lists = Arrays.asList(label);
			if (lists != null)
			{
				List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
				for (int i = 0; i < lists.size(); i++)
				{
					datas.add(new QiuTemplate(lists.get(i)));
				}
				// The grid gets a new adapter only when tags exist; a null or empty tag empties it.
				holder.mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(getContext(), datas, R.layout.item_tag)
				{
					@Override
					public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, QiuTemplate t)
					{
						holder.setText(R.id.tag_tv, t.getName());
					}
				});
			}
		} else
		{
			holder.mTagGv.setAdapter(null);
		}
		
		holder.mAboutEt.setText(job.getAbout() + "");
		holder.mDomainTv.setText(job.getJob()==null?"":job.getJob());
		holder.mAddressTv.setText(job.getCity() + "");
		holder.mSalaryTv.setText(job.getWage() + "");
		holder.mWorkTimeTv.setText(job.getYears() + "");
		holder.mSizeTv.setText(job.getCompanysize());
		
		return convertView;
	}
	
	@Override
	protected void onLastItemVisible()
	{
	}

	static class ViewHolder
	{
		TextView mDomainTv;
		TextView mAddressTv;
		TextView mSalaryTv;
		TextView mWorkTimeTv;
		TextView mSizeTv;
		ImageView mBackgroundIv;
		TextView mAboutEt;
		ExpandableHeightGridView mTagGv;
		
		RoundAngleImageView mHeadIv;
		TextView mCompanyTv;
		TextView mJobTv;
		TextView mNameTv;
		TextView mTimeTv;
	}
	
	/**
	 * Builds a new options object on each call, caching images in memory and on disk.
	 */
	static DisplayImageOptions cacheImage()
	{
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
