/*
 * Binds each Row to a recycled list item showing avatar, background, name, a relative publish
 * time, tag chips and profile fields. getConvertView inflates the item layout once per view and
 * keeps its child views in a ViewHolder stored as the view's tag, so reused views skip the
 * lookups. Images load through the shared ImageLoader with memory and disk caching, and rows
 * without an image path get a fixed drawable instead. Tags are split into a list and shown through
 * a nested CommonAdapter that is set on the grid at each bind.
 */
package com.example.secretchat.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.entity.QiuTemplate;
import com.example.secretchat.entity.Row;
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

public class UserAllGoAwayAdapter extends BaseAdapter<Row> {

	private Activity mActivity = null;
	private Row row;

	/**
	 * Holds the child views found once at inflate time; it is stored with setTag and read back
	 * with getTag when a view is recycled.
	 */
	static class ViewHolder {

		ExpandableHeightGridView mTagGv;

		TextView mSalaryTv;
		TextView mWorkTimeTv;
		TextView mDomainTv;
		TextView mAddressTv;
		TextView mJobTv;

		ImageView mBackgroundIv;

		TextView mAboutEt;

		RoundAngleImageView mHeadIv;
		TextView mNameTv;
		TextView mTimeTv;
	}

	public UserAllGoAwayAdapter(Activity activity, List<Row> list) {
		super(activity, list);
		this.mActivity = activity;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected View getConvertView(int position, View convertView,
			ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = getInflater().inflate(R.layout.user_all_go_away_item,
					parent, false);

			holder = new ViewHolder();

			holder.mTagGv = (ExpandableHeightGridView) convertView
					.findViewById(R.id.id_user_all_go_away_tag_gv);
			holder.mTagGv.setExpanded(true);

			holder.mAddressTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_address);
			holder.mSalaryTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_salary);
			holder.mWorkTimeTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_work_time);
			holder.mDomainTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_domain);
			holder.mJobTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_job);


			holder.mBackgroundIv = (ImageView) convertView
					.findViewById(R.id.id_user_all_go_away_image_bg);

			holder.mAboutEt = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_about_content);

			holder.mHeadIv = (RoundAngleImageView) convertView
					.findViewById(R.id.id_user_all_go_away_head_iv);
			holder.mNameTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_name_tv);
			holder.mTimeTv = (TextView) convertView
					.findViewById(R.id.id_user_all_go_away_time_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		row = getItem(position);

		/**
		 * 设置头像
		 */
		String headUrl = row.getHead();
		// A recycled view may still have a load running for the previous row's avatar; cancelling
		// it stops that image from landing here after the placeholder is set.
		if (headUrl == null || headUrl.isEmpty()) {
			ImageLoader.getInstance().cancelDisplayTask(holder.mHeadIv);
			holder.mHeadIv.setImageDrawable(null);
			holder.mHeadIv
					.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			// Server paths are relative: the request URL is the client's base URL, then "app",
			// then the path as given.
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + headUrl,
					holder.mHeadIv, cacheImage());
		}

		/**
		 * 设置个人中心背景
		 */
		String imageUrl = row.getImage();
		if (imageUrl == null || imageUrl.isEmpty()) {
			ImageLoader.getInstance().cancelDisplayTask(holder.mBackgroundIv);
			holder.mBackgroundIv.setImageDrawable(null);
			holder.mBackgroundIv
					.setBackgroundResource(R.drawable.ic_plaza_background);
		} else {
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app" + imageUrl,
					holder.mBackgroundIv, cacheImage());
		}

		/**
		 * 设置名字
		 */
		holder.mNameTv.setText(row.getName() + "");

		/**
		 * 更改时间
		 */
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.parse(row.getPubdate());
			long now = System.currentTimeMillis();
			String lasttime = row.getPubdate();
			Date changeDate = df.parse(lasttime);// 得到其与现在日期之间的时间长度
			long changetime = changeDate.getTime();
			// Whole days elapsed, rounded down, plus one: 30 hours ago gives 30/24 = 1, so diff is
			// 2 and "2天内" is passed on; anything under 24 hours gives 1.
			long diff = (now - changetime) / (24 * 60 * 60 * 1000) + 1;
			// diff 1 to 3 goes through Utils.getDateBefore with the day count, 4 to 7 shows 一周内, 8
			// to 30 shows 一月内, 31 to 365 shows month-day, and larger values show the full date
			// part.
			if (diff < 4) {
				holder.mTimeTv.setText(Utils.getDateBefore(changeDate, diff
						+ "天内"));
			} else if (diff < 8) {
				holder.mTimeTv.setText("一周内");
			} else if (diff < 31) {
				holder.mTimeTv.setText("一月内");
			} else if (diff < 366) {

				// This relies on pubdate being "yyyy-MM-dd HH:mm:ss" text. It keeps only the month
				// and day of the date part.
				String[] times = lasttime.split(" ");
				String[] times2 = times[0].split("-");

				holder.mTimeTv.setText(times2[1] + "-" + times2[2]);
			} else {
				holder.mTimeTv.setText(lasttime.split(" ")[0]);
			}
		} catch (Exception e) {
			// On any parse or split error the time text is left blank.
			e.printStackTrace();
			holder.mTimeTv.setText("");
		}

		String tag = row.getTag();
		// A null or empty tag empties the grid.
		if (tag != null && tag.length() != 0) {
			String[] label = null;
			if (tag.contains("**")) {
				// split takes a regex, so the asterisks are escaped to match the literal "**"
				// separator; "a**b" gives the labels a and b.
				label = tag.split("\\*\\*");
			} else {
				label = new String[] { tag };
			}

			List<String> lists = Arrays.asList(label);
			if (lists != null) {
				List<QiuTemplate> datas = new ArrayList<QiuTemplate>();
				for (int i = 0; i < lists.size(); i++) {
					datas.add(new QiuTemplate(lists.get(i)));
				}

				// A new adapter is built at every bind, so the grid shows this row's tags, not
				// those of the view's previous row.
				holder.mTagGv.setAdapter(new CommonAdapter<QiuTemplate>(
						getContext(), datas, R.layout.item_tag) {

					@Override
					public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, QiuTemplate t) {
						holder.setText(R.id.tag_tv, t.getName());
					}

				});
			}
		} else {
			// Clearing the adapter keeps a recycled view from showing the previous row's tags.
			holder.mTagGv.setAdapter(null);
		}

		/**
		 * 设置个人简介
		 */
		holder.mAboutEt.setText(row.getAbout() + "");
		// Job alone maps null to an empty string; the neighbouring + "" fields turn any value,
		// null included, into text.
		holder.mJobTv.setText(row.getJob() == null ? "" : row.getJob());
		holder.mAddressTv.setText(row.getCity() + "");
		holder.mSalaryTv.setText(row.getWage() + "");
		holder.mWorkTimeTv.setText(row.getYears() + "");
		// Only an exact empty string gets the 暂无技能 placeholder; any other value, null included, is
		// passed on unchanged.
		holder.mDomainTv.setText("".equals(row.getSkills()) ? "暂无技能" : row.getSkills());

		return convertView;
	}

	@Override
	protected void onLastItemVisible() {

	}

	/**
	 * Builds fresh options on each call, with images cached both in memory and on disk.
	 */
	static DisplayImageOptions cacheImage() {

		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();

	}
}
