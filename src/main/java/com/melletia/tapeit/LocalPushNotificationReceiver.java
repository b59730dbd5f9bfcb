/*
 * Turns a broadcast into a notification the user can see. It reads an id and a message from the
 * intent extras and builds an auto-cancelling notification titled with the app name. Tapping it
 * brings AppActivity forward, and NotificationManager posts it.
 */
package com.melletia.tapeit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melletia.icepixel.tapeit.R;

public class LocalPushNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id becomes 0, and posting with an id that is already shown replaces that
		// notification instead of adding another.
		int notificationId = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");
		
		Intent mainIntent = new Intent(context, AppActivity.class);
		// REORDER_TO_FRONT brings an existing AppActivity instance forward rather than stacking a
		// new one.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, which is updated in place.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder bBuilder = new NotificationCompat.Builder(context);
		bBuilder.setContentTitle(context.getString(R.string.app_name));
	    bBuilder.setContentText(message);
	    bBuilder.setSmallIcon(R.drawable.ic_notification);
	    bBuilder.setTicker(message);
	    bBuilder.setAutoCancel(true);
	    // DEFAULT_ALL turns on the system default sound, vibration and lights.
	    bBuilder.setDefaults(Notification.DEFAULT_ALL);
	    bBuilder.setContentIntent(contentIntent);
	    
	    // Get an instance of the NotificationManager service
	    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Build the notification and issues it with notification manager.
	    mNotifyMgr.notify(notificationId, bBuilder.build());
	}						 
}
