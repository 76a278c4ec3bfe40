/*
 * Receives the reminder alarm's broadcast, posts one notification on the reminder channel, and
 * re-arms the alarm for the next chosen day. Tapping the notification starts TitleActivity in a
 * new task with a "notification" extra.
 */
package fhm.lite.application.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fhm.lite.application.R;
import fhm.lite.application.activity.TitleActivity;

/**
 * Fired by the reminder alarm: posts the reminder, whose tap opens the title screen, then arms the
 * next one
 */
public class AlarmNotificationReceiver extends BroadcastReceiver {

	/**
	 * With a fixed id, each reminder replaces the previous one instead of stacking.
	 */
	final static private int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {

		// TitleActivity cancels the notification when it sees this extra
		Intent title = new Intent(context, TitleActivity.class);
		title.putExtra("notification", true);
		// A receiver has no activity task, so an activity started from here needs
		// FLAG_ACTIVITY_NEW_TASK.
		title.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, title,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel removes the notification once it is tapped.
		Notification notification = new Notification.Builder(context, AlarmNotificationManager.CHANNEL_ID)
				.setSmallIcon(R.drawable.fhm_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);

		// The process may have started just for this broadcast, with the static settings at their
		// defaults, so they are read again before the next time is computed.
		AlarmNotificationManager.loadAlarmInfo(context);
		// isNext true starts the search tomorrow, so a broadcast that arrives before the set hour
		// cannot re-arm the same moment.
		AlarmNotificationManager.startAlarmNotification(context, true);
	}
}
