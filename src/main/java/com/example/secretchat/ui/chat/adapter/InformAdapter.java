/*
 * Adapts Inform entities to a row layout through CommonAdapter, passing the context, data list and
 * layout id up unchanged; convert is the per-row hook that receives a ViewHolder and its item.
 */
package com.example.secretchat.ui.chat.adapter;

import android.content.Context;

import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.ui.chat.entity.Inform;

import java.util.List;

public class InformAdapter extends CommonAdapter<Inform> {

	public InformAdapter(Context context, List<Inform> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder helper, Inform item) {
		//TODO 填充内容
		
	}
	
	

}
