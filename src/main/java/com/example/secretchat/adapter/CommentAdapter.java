/*
 * Shows each Comment with an avatar, a coloured name line, the time and the content. Names and
 * avatars depend on role: role "1" uses the name and logo, and any other role uses the anonymous
 * name and head image. A blank name becomes "匿名". A comment with a reply target shows "commenter
 * 回复 target". Tapping the avatar, the name or the row passes the commenter's display name and id
 * to the hosting CommentActivity, so this adapter must be built with a CommentActivity.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.CommitSider;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter<Comment> {
	/**
	 * setCommitSider casts this to CommentActivity when a row is tapped.
	 */
	private Activity mActivity;
	public CommentAdapter(Activity context, List<Comment> mData) {
		super(context, mData);
		mActivity=context;
	}

	/**
	 * Caches the row's child views in the view tag so a recycled row skips findViewById.
	 */
	static class ViewHolder{
		TextView mCommentNameTv,mCommentTimeTv,mCommentContentTv;
		RelativeLayout item;
		RoundAngleImageView mCommentHeadCv;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = getInflater().inflate(R.layout.item_comment, parent,false);
			holder = new ViewHolder();
			holder.mCommentHeadCv = (RoundAngleImageView) convertView.findViewById(R.id.id_comment_head);
			holder.mCommentNameTv = (TextView) convertView.findViewById(R.id.id_comment_name);
			holder.mCommentTimeTv = (TextView) convertView.findViewById(R.id.id_comment_time);
			holder.mCommentContentTv = (TextView) convertView.findViewById(R.id.id_comment_content);
			holder.item=(RelativeLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final Comment comment = getItem(position);
		final Commiter commiter = comment.getCommiter();
		final CommitSider commitSider = comment.getCommitSider();
		
		//用户信息
		String commiterName=getCommiterName(commiter);
		// At this point commiterName already holds the resolved name, or "匿名" if there is no
		// commenter. The block below picks the avatar and resolves the name again for a commenter
		// who exists.
		if(commiter!=null){
			//用户头像
			String headUrl = "";
			// An account with role "1" shows its logo. Every other role shows its personal head
			// image.
			if ("1".equals(commiter.getRole())) {
				headUrl = comment.getCommiter().getLogo();
			} else {
				headUrl = comment.getCommiter().getHead();
			}
			// Cancelling any pending load stops an image requested for this recycled view from
			// arriving later and covering the default. The drawable is then cleared so the
			// launcher-icon background shows.
			if (headUrl == null || headUrl.isEmpty()) {
				ImageLoader.getInstance().cancelDisplayTask(holder.mCommentHeadCv);
				holder.mCommentHeadCv.setImageDrawable(null);
				holder.mCommentHeadCv.setBackgroundResource(R.drawable.ic_launcher);
			} else {
				// The image is cached in memory and on disk, so it does not need to be fetched
				// again when the row scrolls back into view.
				ImageLoader.getInstance().displayImage(SecretChatRestClient.BASE_URL + "app" + headUrl, holder.mCommentHeadCv, cacheImage());
			}
			
			//用户名称
			if ("1".equals(commiter.getRole())) {
				commiterName = commiter.getName();
			} else {
				commiterName = commiter.getAnonyname();
			}

			if (commiterName == null || commiterName.isEmpty()) {
				commiterName = "匿名";
			}
			
		}
		
		//接收者
		if(commitSider!=null){
			// The reply target's name follows the same role rule and the same "匿名" fallback as the
			// commenter's name.
			String commitSiderName="匿名";
			if ("1".equals(commitSider.getRole())) {
				commitSiderName = commitSider.getName();
			} else {
				commitSiderName = commitSider.getAnonyname();
			}
			if (commitSiderName == null || commitSiderName.isEmpty()) {
				commitSiderName = "匿名";
			}
			// htmlEncode escapes each name before it goes into the markup, so a name like "A<B"
			// shows as text and does not break the font tags. Names are blue and "回复" is grey.
			holder.mCommentNameTv.setText(Html.fromHtml("<font color='#2c9de8'>"+TextUtils.htmlEncode(commiterName)+"</font>" +
					"<font color='#aaaaaa'>回复</font>"+"<font color='#2c9de8'>"+TextUtils.htmlEncode(commitSiderName)+"</font>"));
		}else{
			holder.mCommentNameTv.setText(Html.fromHtml("<font color='#2c9de8'>"+TextUtils.htmlEncode(commiterName)+"</font>"));
		}
		
		//时间
		holder.mCommentTimeTv.setText(comment.getTime());
		
		//内容
		holder.mCommentContentTv.setText(comment.getContent());
		
		// The avatar, name and row listeners all make this row's commenter the reply target. They
		// are set again on each bind so a recycled row targets its current commenter.
		holder.mCommentHeadCv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCommitSider(commiter);
			}
		});
		
		holder.mCommentNameTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCommitSider(commiter);
			}
		});
		
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCommitSider(commiter);
			}
		});
		return convertView;
	}

	/**
	 * Nothing happens when the last row is shown, so this list loads no more comments.
	 */
	@Override
	protected void onLastItemVisible() {
		
	}

	/**
	 * Builds a new options object on each call. It turns on memory and disk caching for avatar
	 * loads.
	 */
	static DisplayImageOptions cacheImage(){
		return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}
	
	/**
	 * Resolves the display name with the same role and "匿名" rules as getCommiterName, then gives
	 * the name and id to the CommentActivity.
	 */
	@SuppressLint("NewApi")
	private void setCommitSider(Commiter commiter){
		String name="匿名";
		if(commiter==null){
			name="匿名";
		}else{
			if ("1".equals(commiter.getRole())) {
				name = commiter.getName();
			} else {
				name = commiter.getAnonyname();
			}
			if (name == null || name.isEmpty()) {
				name= "匿名";
			}
		}
		// An absent commenter has no id: the empty target sends the comment without reply fields.
		((CommentActivity)mActivity).setCommitSider(name, commiter == null ? "" : commiter.getId());
	}

	/**
	 * A null commenter returns "匿名". Otherwise role "1" uses getName and any other role uses
	 * getAnonyname. A null or empty result falls back to "匿名", so role "2" with an empty anonymous
	 * name gives "匿名".
	 */
	@SuppressLint("NewApi")
	private String getCommiterName(Commiter commiter){
		String name="匿名";
		if(commiter==null){
			return name;
		}
		if ("1".equals(commiter.getRole())) {
			name = commiter.getName();
		} else {
			name = commiter.getAnonyname();
		}
		if (name == null || name.isEmpty()) {
			name = "匿名";
		}
		return name;
	}
}
