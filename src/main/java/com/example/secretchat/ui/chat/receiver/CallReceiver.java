/*
 * Receives a broadcast and ignores it unless DemoHXSDKHelper reports a logged-in user. In that
 * case it reads the "from" and "type" string extras and writes a debug line through EMLog.
 */
package com.example.secretchat.ui.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.example.secretchat.ui.chat.DemoHXSDKHelper;

/**
 * 来电广播接收者
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DemoHXSDKHelper.getInstance().isLogined())
            return;
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");

        EMLog.d("CallReceiver", "app received a incoming call");
    }

}
