package com.example.secretchat.ui.chat.applib.model;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;

/**
 * Alerts the user of a new message or notice with a short vibration and the notification tone.
 */
public class HXNotifier {
	private final Context appContext;

	public HXNotifier(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Vibrates and plays the notification tone; message may be null (a pushed notice). */
	public void viberateAndPlayTone2(EMMessage message) {
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		Ringtone ringtone = RingtoneManager.getRingtone(appContext,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
