/*
 * Lists EducationHistory entries by school name. Tapping a row opens
 * MyEducationHistoryEditActivity with that entry in the Intent extra "education" so it can be
 * edited. Child views are kept in a ViewHolder stored in the row's tag, so a recycled row skips
 * the view lookup.
 */
package com.example.secretchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.ui.MyEducationHistoryEditActivity;

import java.util.List;

public class EducationHistoryAdapter extends BaseAdapter<EducationHistory> {

	public EducationHistoryAdapter(Context context, List<EducationHistory> mData) {
		super(context, mData);
	}
	
	static class ViewHolder{
		TextView mEducationHistoryTv;
		LinearLayout layout;
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is none to reuse. A reused row gets its holder
		// back from the tag.
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.education_history_item, parent,false);
			holder = new ViewHolder();
			holder.layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.mEducationHistoryTv = (TextView) convertView.findViewById(R.id.id_tv_education_history);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final EducationHistory educationHistory = getItem(position);
		holder.mEducationHistoryTv.setText(educationHistory.getSchool());
		
		// The listener is set again on every bind, so a recycled row opens the entry it now shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),MyEducationHistoryEditActivity.class);
				// The edit screen reads the entry from the Intent extra "education".
				intent.putExtra("education", educationHistory);
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Nothing happens when the last row is shown, so no more entries are loaded.
	 */
	@Override
	protected void onLastItemVisible() {
		
	}

}
