/*
 * Binds a QiuTemplate to a grid cell: it sets the tag name and runs three scale animations on the
 * cell's three images.
 */
package com.example.secretchat.adapter;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.entity.QiuTemplate;

import java.util.List;

/**
 * 广场标签网格：每个标签显示名字，三个圆圈依次做缩放动画
 */
public class PlazaTagAdapter extends CommonAdapter<QiuTemplate> {

	public PlazaTagAdapter(Context context, List<QiuTemplate> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder holder, QiuTemplate t) {
		((TextView) holder.getView(R.id.lables_tv)).setText(t.getName());
		final ImageView mImage_1 = holder.getView(R.id.image_1);
		final ImageView mImage_2 = holder.getView(R.id.image_2);
		final ImageView mImage_3 = holder.getView(R.id.image_3);
		// New Animation objects are loaded on every bind, so a recycled cell restarts its
		// animations from the beginning.
		final Animation animation_1 = AnimationUtils.loadAnimation(mContext, R.anim.scale_1);
		final Animation animation_2 = AnimationUtils.loadAnimation(mContext, R.anim.scale_2);
		final Animation animation_3 = AnimationUtils.loadAnimation(mContext, R.anim.scale_3);
		animation_1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Images 2 and 3 start at the moment animation_1 starts, so all three begin
				// together unless the animation resources set their own start offsets.
				mImage_2.startAnimation(animation_2);
				mImage_3.startAnimation(animation_3);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Starting animation_1 is what fires the listener above; without this call no image
		// animates.
		mImage_1.startAnimation(animation_1);
	}
}
