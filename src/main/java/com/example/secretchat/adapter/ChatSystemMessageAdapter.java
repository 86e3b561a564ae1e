/*
 * Binds system notices (Inform items) to list rows and routes a tap on a row by the notice's
 * content type. Each row shows a logo, a name and a message, and the layout then changes by type:
 * 0 hides the name and image, 3 stacks the name over the message, and any other type shows the
 * article image beside the text. A row tap opens the notice detail for 0, the comment screen for
 * 3, or an article detail screen picked by the article type. Tapping the name or message toggles
 * it between one and seven lines.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Job;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.ActivityBaskInfo;
import com.example.secretchat.ui.ActivityEngageInfo;
import com.example.secretchat.ui.ActivityGoAwayInfo;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.ui.chat.entity.Inform;
import com.example.secretchat.ui.chat.entity.InformContent;
import com.example.secretchat.ui.chat.ui.ChatSystemMessageDetailActivity;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("NewApi")
public class ChatSystemMessageAdapter extends
		BaseAdapter<Inform> {

	public ChatSystemMessageAdapter(Context context, List<Inform> data) {
		super(context, data);
	}

	@Override
	protected View getConvertView(int position, View convertView,
			ViewGroup parent) {

		// Views are looked up only for a new row; a reused row takes its holder from the tag, so
		// every branch below sets the visibility of both name and image.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(
					R.layout.chat_system_message_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.chat_system_message_item_layout);
			viewHolder.logo = (RoundAngleImageView) convertView
					.findViewById(R.id.chat_system_message_item_logo);
			viewHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.content_layout);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.chat_system_message_item_name);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.chat_system_message_item_message);
			viewHolder.image = (RoundAngleImageView) convertView
					.findViewById(R.id.chat_system_message_item_image);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		final Inform it = this.getItem(position);
		final InformContent content = it.getContent();
		// Type and article type are kept final because the click handler below reads them after
		// the row is bound.
		final int type = content.getType();
		final String articleType = content.getArticleType();
		ImageLoader.getInstance().displayImage(
				SecretChatRestClient.BASE_URL + "app" + content.getLogo(), viewHolder.logo);
		viewHolder.name.setText(content.getName());
		viewHolder.message.setText(content.getContent());
		// 0: plain notice, 3: comment notice, otherwise an article notice with image
		if (type == 0) {
			viewHolder.name.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.GONE);
		} else if (type == 3){	
			// Vertical stacks the name above the message. Horizontal, below, puts the article
			// image beside the text.
			viewHolder.contentLayout.setOrientation(LinearLayout.VERTICAL);
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.name.setMaxEms(100);
		} else {
			viewHolder.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					SecretChatRestClient.BASE_URL + "app"+content.getArticleImage(), viewHolder.image);
			viewHolder.image.setAlpha(0.8f);
		}
		// A new toggle listener is made on each bind, so its flag starts at collapsed even when
		// the reused view was left at seven lines.
		viewHolder.name.setOnClickListener(new MyTextViewOnClickListener(viewHolder.name));
		
		viewHolder.message.setOnClickListener(new MyTextViewOnClickListener(viewHolder.message));
		
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 0) {
					Intent intent = new Intent(getContext(),
							ChatSystemMessageDetailActivity.class);
					intent.putExtra("inform", it);
					getContext().startActivity(intent);
				}else if(type == 3){
					Intent intent = new Intent(getContext(),
							CommentActivity.class);
					// The comment screen gets a Job that carries only the article id. articleType
					// is parsed as an int here, so a non-numeric value throws
					// NumberFormatException on tap.
					Job mJob = new Job();
					mJob.setId(content.getArticleId());
					intent.putExtra("Job", mJob);
					intent.putExtra("type", Integer.parseInt(articleType));
					getContext().startActivity(intent);
				} else {
					// Article types "1", "0" and "2" pick the engage, go-away and post detail
					// screens; any other value leaves isIntent false, and the tap does nothing.
					// The chosen screen gets the job id, the type as a string and a flag to hide
					// its bottom button, instead of a Job object.
					boolean isIntent = false;
					Intent intent = new Intent();
					if (articleType.equals("1")) {
						isIntent = true;
						intent.setClass(getContext(),
								ActivityEngageInfo.class);
					} else if (articleType.equals("0")) {
						isIntent = true;
						intent.setClass(getContext(),
								ActivityGoAwayInfo.class);
					} else if (articleType.equals("2")) {
						isIntent = true;
						intent.setClass(getContext(),
								ActivityBaskInfo.class);
					}
					if(isIntent){
						intent.setAction("REGET_JOB_DETAIL");
						intent.putExtra("hide_bottom_button", true);
						intent.putExtra("jobId", content.getArticleId());
						intent.putExtra("type", articleType);
						getContext().startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		RoundAngleImageView logo;
		LinearLayout contentLayout;
		TextView name;
		TextView message;
		RoundAngleImageView image;
	}

	/**
	 * Nothing is loaded when the last notice becomes visible.
	 */
	@Override
	protected void onLastItemVisible() {
	}

	// Toggles a text view between one line and up to seven lines
	private class MyTextViewOnClickListener implements View.OnClickListener{
		
		private TextView tv;
		/**
		 * showAll records the state this listener last set, starting collapsed; one tap sets seven
		 * lines, and the next sets one line again.
		 */
		private boolean showAll = false;

		public MyTextViewOnClickListener(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			if(showAll){
				tv.setMaxLines(1);
				showAll = false;
			}else{
				tv.setMaxLines(7);
				showAll = true;
			}
		}
		
	}

}
