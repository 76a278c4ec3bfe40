/*
 * Keeps the reminder settings (on or off, an hour, and seven weekday flags) in static fields and
 * persists them to a private preferences file. It arms an AlarmManager alarm that broadcasts to
 * AlarmNotificationReceiver at the next due time. Callers set the fields, call saveAlarmInfo, then
 * call startAlarmNotification. The receiver calls loadAlarmInfo before re-arming, because a fresh
 * process starts with the defaults below. getNextAlarmTime does the date arithmetic from a time it
 * is given, and its -1 result makes startAlarmNotification cancel the alarm instead of arming it.
 */
package fhm.lite.application.manager;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import fhm.lite.application.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Reminder settings and the alarm that shows the reminder
 */
public class AlarmNotificationManager {

	/**
	 * The settings are kept in their own preferences file, so clearHistory, which clears only
	 * "fhm_lite", leaves them in place.
	 */
	final static private String PREFERENCE_NAME = "fhm_lite_alarm";
	final static private String PREFERENCE_USE_KEY = "is_use";
	final static private String PREFERENCE_HOUR_KEY = "hour";
	/**
	 * The index is appended to this prefix, so keys run from "week_1" to "week_7".
	 */
	final static private String PREFERENCE_WEEK_KEY = "week_";

	// Notification channel of the reminder
	final static String CHANNEL_ID = "reminder";

	/**
	 * These defaults hold until loadAlarmInfo runs.
	 */
	private static boolean sIsUse = false;

	/**
	 * Used as Calendar.HOUR_OF_DAY; the minute of the alarm is always 0.
	 */
	private static int sHour = 0;

	// Weekday flags: index 0 is Monday and index 6 Sunday
	private static ArrayList<Boolean> sWeekList = new ArrayList<Boolean>(Collections.nCopies(7, false));

	/**
	 * load the reminder settings
	 * @param context        The context
	 */
	public static void loadAlarmInfo(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Missing keys read as off, hour 0 and no weekday chosen.
		sIsUse = pref.getBoolean(PREFERENCE_USE_KEY, false);
		sHour = pref.getInt(PREFERENCE_HOUR_KEY, 0);
		for (int i = 0; i < 7; i++) {
			// Keys run "week_1" (Monday) to "week_7" (Sunday)
			sWeekList.set(i, pref.getBoolean(PREFERENCE_WEEK_KEY + (i + 1), false));
		}
	}

	/**
	 * save the reminder settings
	 * @param context        The context
	 * @return boolean       true: success
	 */
	public static boolean saveAlarmInfo(Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREFERENCE_USE_KEY, sIsUse);
		editor.putInt(PREFERENCE_HOUR_KEY, sHour);
		for (int i = 0; i < 7; i++) {
			editor.putBoolean(PREFERENCE_WEEK_KEY + (i + 1), sWeekList.get(i));
		}
		return editor.commit();
	}

	public static boolean getIsUse() {
		return sIsUse;
	}

	public static void setIsUse(boolean isUse) {
		sIsUse = isUse;
	}

	public static int getHour() {
		return sHour;
	}

	public static void setHour(int hour) {
		sHour = hour;
	}

	/**
	 * @return ArrayList    The manager's own list of the 7 weekday flags
	 */
	public static ArrayList<Boolean> getWeekList() {
		// This is not a copy: changes to the returned list reach the manager, and saveAlarmInfo
		// persists them without any setter call.
		return sWeekList;
	}

	public static void setWeekList(ArrayList<Boolean> weekList) {
		// The caller's list is copied, so later changes to it do not reach the manager. It must
		// hold 7 entries, because getNextAlarmTime and saveAlarmInfo read indexes 0 to 6.
		sWeekList = new ArrayList<Boolean>(weekList);
	}

	/**
	 * Arm the alarm for the set hour of the next chosen weekday; with the reminder off or no
	 * weekday chosen, cancel it
	 * @param context        The context
	 * @param isNext         true: the reminder has just fired, so today no longer counts
	 */
	public static void startAlarmNotification(Context context, boolean isNext) {

		// A result of -1 means no reminder is due.
		long time = getNextAlarmTime(System.currentTimeMillis(), isNext);
		if (time < 0) {
			stopAlarmNotification(context);
			return;
		}

		// Made while the settings screen is up, so Android can ask for the notification permission
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// set replaces any alarm armed with an equal PendingIntent, and getAlarmIntent always
		// builds the same one, so at most one reminder alarm is pending.
		am.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
	}

	/**
	 * Cancel the alarm
	 * @param context        The context
	 */
	public static void stopAlarmNotification(Context context) {

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is cancelled by matching the equal PendingIntent that getAlarmIntent builds.
		am.cancel(getAlarmIntent(context));
	}

	/**
	 * The next time the reminder is due: the set hour of the nearest chosen weekday after now
	 * @param now            The time now
	 * @param isNext         true: start from tomorrow
	 * @return long          The time, or -1 with the reminder off or no weekday chosen
	 */
	static long getNextAlarmTime(long now, boolean isNext) {

		if (sIsUse) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			// Moves to the set hour on the same date and zeroes the fields below it, so a result
			// always falls on the hour.
			cal.set(Calendar.HOUR_OF_DAY, sHour);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if (isNext) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}

			// Eight days, so the same weekday a week on counts once today's hour has passed
			for (int i = 0; i < 8; i++) {
				// DAY_OF_WEEK runs from Sunday (1) to Saturday (7); the list starts on Monday
				int index = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
				// (DAY_OF_WEEK + 5) % 7 maps Sunday 1 to 6, Monday 2 to 0 and Saturday 7 to 5. The
				// later-than-now test skips today once its hour has passed. For example, with only
				// Monday chosen, hour 8 and now Monday 9:00, the first pass fails and the eighth
				// pass returns next Monday 8:00.
				if (sWeekList.get(index) && cal.getTimeInMillis() > now) {
					return cal.getTimeInMillis();
				}
				// Calendar carries the day over into the next month or year.
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return -1;
	}

	/**
	 * @return PendingIntent   The broadcast that the alarm sends to AlarmNotificationReceiver
	 */
	private static PendingIntent getAlarmIntent(Context context) {

		Intent intent = new Intent(context, AlarmNotificationReceiver.class);
		// Request code 0 with the same explicit intent makes every call yield an equal
		// PendingIntent, which is what lets set replace and cancel match.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
