/*
 * Displays one notification. It reads the Inform passed as the "inform" Intent extra and puts its
 * time, and the text of its nested content object, into two TextViews. Without the extra, the
 * layout stays unfilled.
 */
package com.example.secretchat.ui.chat.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.ui.chat.entity.Inform;

public class ChatSystemMessageDetailActivity extends BaseCommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_system_message_detail_main);
		
		Inform inform = (Inform) getIntent().getSerializableExtra("inform");
		if(inform != null){
			((TextView)findViewById(R.id.time)).setText(inform.getTime());
			((TextView)findViewById(R.id.content)).setText(inform.getContent().getContent());
		}
	}

}
