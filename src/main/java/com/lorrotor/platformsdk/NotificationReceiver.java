/*
 * Handles notification broadcasts: a message action shows a notification with the intent's body
 * text, a delete action cancels it, and boot completion does nothing of its own. After any action,
 * known or not, the stored game notification is read back and scheduled again.
 */
package com.lorrotor.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

	public static final String ACTION_DELETE = "com.lorrotor.platformsdk.NotificationReceiver.ACTION_DELETE";
	public static final String ACTION_MESSAGE ="com.lorrotor.platformsdk.NotificationReceiver.ACTION_MESSAGE";

	public static final String DATA_BODY = "body";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		Log.d("ac","NotificationReceiver onReceive " + "action =" + action);

		if (ACTION_MESSAGE.equals(action)) {
			// The extra key is the same string as DATA_BODY.
			String body = intent.getStringExtra("body");
			Log.d("ac","NotificationReceiver onReceive " + "body =" + body);
			GameNotificationManager.showNotification(context, 0, body, "");
		}
		else if(ACTION_DELETE.equals(action)){
			GameNotificationManager.cancelNotification(context);
		}
		else if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {

		}
		GameNotificationManager.setGameNotification(context, GameNotificationManager.getGameNotification(context));
	}
}
