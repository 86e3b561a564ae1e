/*
 * An ImageView whose drawing is clipped to its bounds with corners rounded by 8dp, which is 16px
 * at density 2.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角 ImageView，用于头像和 Logo
 */
public class RoundAngleImageView extends ImageView {

	private static final float RADIUS_DP = 8;

	private float mRadius;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt from the current size on every draw, so a resized view keeps its
		// rounded corners.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// save and restore limit the clip to the image itself, so nothing drawn after super.onDraw
		// is clipped.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
