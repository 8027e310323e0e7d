/*
 * Receives push messages through the GCM base intent service and turns each one into a system
 * notification that opens MainActivity. The sender id is handed to the base class in the
 * constructor. The registration, unregistration and error callbacks do nothing here;
 * ContactActivity reads the registration id from GCMRegistrar instead.
 */
package com.valmebex.hotshots;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;
import com.valmebex.hotshots.util.Utility;

public class GCMIntentService extends GCMBaseIntentService
{
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = GCMIntentService.class.getName();
	
	public GCMIntentService()
	{
		super(SENDER_ID);
	}
	
	/**
	 * Every call posts under the same fixed notification id, so a newer message replaces one that
	 * is still showing rather than adding another. Tapping the notification opens MainActivity,
	 * and auto-cancel then removes it.
	 */
	private void generateNotification(Context context, String message)
	{
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top. NEW_TASK is required
		// because a service has no activity task to start into.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context,0,intent,0);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
																.setSmallIcon(R.drawable.notification)
																.setWhen(System.currentTimeMillis())
																.setContentTitle(context.getString(R.string.app_name))
																.setAutoCancel(true)
																.setContentText(message)
																.setContentIntent(pending);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSound(defaultSound);
		notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		notificationManager.notify(9763, notificationBuilder.build());
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		super.onDeletedMessages(context, total);
		getResources().getQuantityString(R.plurals.gcm_deleted, total, total);
	}
	
	@Override
	public void onError(Context context, String message)
	{
		//ignore
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return super.onRecoverableError(context, errorId);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String message ;
		try
		{
			// If the intent has no extras, this lookup throws. The exception's message then
			// becomes the notification text, so a notification is still posted.
			message = intent.getExtras().getString("message");
		}
		catch(Exception e)
		{
			message = e.getMessage();
			Utility.logException(e, "GCMIntentService error");
		}
		generateNotification(context, message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		//ignore
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		//ignore
	}

}
