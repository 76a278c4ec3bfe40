package fhm.lite.application.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import fhm.lite.application.AppTestCase;
import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.activity.SettingActivity;
import fhm.lite.application.activity.TitleActivity;
import fhm.lite.application.view.CustomTimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The settings screen's reminder and history reset, and the reminder itself.
 */
public class ReminderTest extends AppTestCase {

	@Test
	public void reminderWithHourAndWeekdaysIsKeptAndArmed() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		tap(settings, "btn_alarm");
		for (int i = 0; i < 3; i++) {
			tap(settings, "btn_add");
		}
		tap(settings, "btn_week_1");
		tap(settings, "btn_week_4");
		controller.pause().stop().destroy();

		// Monday or Thursday at 3:00, whichever comes first
		long now = System.currentTimeMillis();
		long expected = Long.MAX_VALUE;
		for (int day = 0; day < 8; day++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, day);
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 3, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			int weekday = cal.get(Calendar.DAY_OF_WEEK);
			if ((weekday == Calendar.MONDAY || weekday == Calendar.THURSDAY) && cal.getTimeInMillis() > now) {
				expected = Math.min(expected, cal.getTimeInMillis());
			}
		}
		assertEquals(expected, nextAlarm().triggerAtTime);

		SettingActivity reopened = start(SettingActivity.class);
		assertTrue(reopened.getWindow().getDecorView().findViewWithTag("btn_alarm").isSelected());
		assertEquals(3, find(reopened, CustomTimePicker.class).getHour());
		for (int i = 1; i <= 7; i++) {
			boolean chosen = i == 1 || i == 4;
			assertEquals("week " + i, chosen, reopened.getWindow().getDecorView().findViewWithTag("btn_week_" + i).isSelected());
		}
	}

	@Test
	public void firedReminderShowsNotificationThatOpensTitle() {
		AlarmNotificationManager.setIsUse(true);
		AlarmNotificationManager.setHour(9);
		AlarmNotificationManager.setWeekList(new ArrayList<Boolean>(Arrays.asList(true, true, true, true, true, true, true)));
		AlarmNotificationManager.saveAlarmInfo(context);
		AlarmNotificationManager.startAlarmNotification(context, false);
		ScheduledAlarm alarm = nextAlarm();

		shadowOf(alarmManager()).fireAlarm(alarm);
		idle();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals(context.getString(R.string.notification_message), shadowOf(notification).getContentText());
		assertEquals(R.drawable.fhm_icon, notification.getSmallIcon().getResId());
		// The next one, a day later
		assertEquals(alarm.triggerAtTime + 24 * 60 * 60 * 1000L, nextAlarm().triggerAtTime, 60 * 60 * 1000L);

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TitleActivity.class, classOf(open));
		assertTrue(open.getBooleanExtra("notification", false));
		start(TitleActivity.class, open);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void switchingReminderOffCancelsTheAlarm() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		tap(settings, "btn_week_7");
		tap(settings, "btn_alarm");
		nextAlarm();
		tap(settings, "btn_alarm");
		controller.pause();
		assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
		assertFalse(AlarmNotificationManager.getIsUse());
	}

	@Test
	public void historyResetClearsRatingsOnly() {
		FHMLiteApplication.saveConsent(context, true);
		FHMLiteApplication.addValuation(context, 3);
		SettingActivity settings = start(SettingActivity.class);
		tap(settings, "btn_history");
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		assertEquals(0, FHMLiteApplication.getValuation(context, 6));
		assertTrue(FHMLiteApplication.loadConsent(context));
		assertTrue(shows(start(TitleActivity.class), R.string.no_result_text));
	}

	@Test
	public void hourPickerWrapsAtMidnight() {
		SettingActivity settings = start(SettingActivity.class);
		CustomTimePicker picker = find(settings, CustomTimePicker.class);
		tap(settings, "btn_sub");
		assertEquals(23, picker.getHour());
		tap(settings, "btn_add");
		assertEquals(0, picker.getHour());
	}

	@Test
	public void nextReminderIsTheNearestChosenWeekdayAtTheHour() {
		AlarmNotificationManager.setIsUse(true);
		AlarmNotificationManager.setHour(9);
		// Monday only, from Sunday night: over the week's end
		setWeekdays(0);
		assertEquals(time(21, 9), AlarmNotificationManager.getNextAlarmTime(time(20, 22), false));
		// Sunday only, from Saturday
		setWeekdays(6);
		assertEquals(time(20, 9), AlarmNotificationManager.getNextAlarmTime(time(19, 10), false));
		// Today before the hour, and after it or just fired
		assertEquals(time(20, 9), AlarmNotificationManager.getNextAlarmTime(time(20, 8), false));
		assertEquals(time(27, 9), AlarmNotificationManager.getNextAlarmTime(time(20, 10), false));
		assertEquals(time(27, 9), AlarmNotificationManager.getNextAlarmTime(time(20, 8), true));

		setWeekdays();
		assertEquals(-1, AlarmNotificationManager.getNextAlarmTime(time(20, 8), false));
		setWeekdays(6);
		AlarmNotificationManager.setIsUse(false);
		assertEquals(-1, AlarmNotificationManager.getNextAlarmTime(time(20, 8), false));
	}

	/** A time in the week of Saturday 19 and Sunday 20 December 2026 */
	private static long time(int day, int hour) {
		return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, 0).getTimeInMillis();
	}

	private static void setWeekdays(int... indices) {
		ArrayList<Boolean> week = new ArrayList<Boolean>(Arrays.asList(false, false, false, false, false, false, false));
		for (int index : indices) {
			week.set(index, true);
		}
		AlarmNotificationManager.setWeekList(week);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private ScheduledAlarm nextAlarm() {
		ScheduledAlarm alarm = shadowOf(alarmManager()).peekNextScheduledAlarm();
		assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
		return alarm;
	}
}
