/*
 * Builds one settings-list row from the compose_setting_item layout: a name, a value text, a
 * marker shown when isNotNull is true and an arrow shown when isGoTo is true. The second
 * constructor can also show an icon, and callers read or replace the value through the accessors.
 */
package com.example.secretchat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;

public class ComposeSettingLayout extends RelativeLayout
{
	/**
	 * Inflating with this as the root returns the root itself, so layout refers to this view.
	 */
	private RelativeLayout layout;
	private TextView tvValue;

	public ComposeSettingLayout(Context context, String name, String value,
			boolean isNotNull, boolean isGoTo)
	{
		super(context);
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.compose_setting_item, this);
		TextView tvName = (TextView) layout.findViewById(R.id.name);
		tvName.setText(name);
		tvValue = (TextView) layout.findViewById(R.id.value);
		// Concatenating "" turns a null value into the text "null".
		tvValue.setText(value + "");

		ImageView ivIsNotNull = (ImageView) layout.findViewById(R.id.not_null);
		ivIsNotNull.setVisibility(isNotNull ? View.VISIBLE : View.GONE);

		ImageView ivIsGoTo = (ImageView) layout.findViewById(R.id.go_to);
		ivIsGoTo.setVisibility(isGoTo ? View.VISIBLE : View.GONE);
	}
	
	public ComposeSettingLayout(Context context, int resId, String name, String value,
			boolean isNotNull, boolean isGoTo)
	{
		super(context);
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.compose_setting_item, this);
		TextView tvName = (TextView) layout.findViewById(R.id.name);
		tvName.setText(name);
		tvValue = (TextView) layout.findViewById(R.id.value);
		tvValue.setText(value + "");

		ImageView ivIsNotNull = (ImageView) layout.findViewById(R.id.not_null);
		ivIsNotNull.setVisibility(isNotNull ? View.VISIBLE : View.GONE);

		ImageView ivIsGoTo = (ImageView) layout.findViewById(R.id.go_to);
		ivIsGoTo.setVisibility(isGoTo ? View.VISIBLE : View.GONE);
		// A resId of -1 means no icon, and the icon view keeps the visibility set in its layout.
		if(resId != -1)
		{
			ImageView image = (ImageView) layout.findViewById(R.id.id_my_icon);
			image.setImageResource(resId);
			image.setVisibility(View.VISIBLE);
		}
		
	}

	public void setValue(String value)
	{
		if (tvValue != null)
		{
			tvValue.setText(value + "");
		}

	}

	/**
	 * Trimmed, so a value of " 8 " reads back as "8".
	 */
	public String getValue()
	{
		return tvValue.getText().toString().trim();
	}
	
	public TextView getValueView()
	{
		return tvValue;
	}
}
