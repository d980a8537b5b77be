/*
 * Schedules reminder alarms for RecurringEvents. updateRecurringEventAlarm builds a PendingIntent
 * keyed by the event's title, cancels whatever alarm it had, and sets a new one at the time
 * getNextAlarmTime finds by walking days forward and testing each with isDueOn. The PendingIntent
 * carries the whole event in extras, so RecurringEventReceiver can rebuild it when the alarm fires
 * and call updateRecurringEventAlarm again, one alarm at a time.
 */
package cemm.vmc.app.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Keeps one AlarmManager alarm per RecurringEvent, keyed by its title, set at the next time the
 * reminder is due. RecurringEventReceiver gets the alarm and sets the following one.
 */
public class RecurringEventUtil {

	/**
	 * Extra keys shared with RecurringEventReceiver; both sides must use the same names.
	 */
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_DESCRIPTION = "description";
	static final String EXTRA_IS_USED = "isUsed";
	static final String EXTRA_FREQUENCY = "frequency";
	static final String EXTRA_TIMES = "times";
	static final String EXTRA_DAYS = "days";
	static final String EXTRA_DATES = "dates";

	/**
	 * Cancels the event's alarm, then sets it again at the next due time when the event is used
	 * and has times. Saving an event again replaces its alarm.
	 */
	public static void updateRecurringEventAlarm(Context context, RecurringEvent event) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getPendingIntent(context, event);
		// Cancelling before any check means an event that is no longer used, or has no times left,
		// ends up with no alarm.
		am.cancel(pi);

		DateTime next = getNextAlarmTime(event, DateTime.now());
		Log.d(RecurringEventUtil.class.getCanonicalName(), "Alarm for " + event.title + ": " + next);
		if (next == null) return;

		// Exact alarms need SCHEDULE_EXACT_ALARM from SDK 31 on; without it the alarm is inexact.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms())) {
			am.setExact(AlarmManager.RTC_WAKEUP, next.getMillis(), pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, next.getMillis(), pi);
		}
	}

	/**
	 * The first selected time after now on a day the event is due (every day for frequency 0, a
	 * selected week day for 1, a selected date for 2), or null when there is none.
	 */
	public static DateTime getNextAlarmTime(RecurringEvent event, DateTime now) {
		// A null isUsed counts as not used.
		if (!Boolean.TRUE.equals(event.isUsed) || event.selectedTimes.isEmpty()) return null;
		DateTimeZone zone = now.getZone();
		LocalDate day = now.toLocalDate();
		// Today is tried first, then up to 366 more days, which covers a full year even in a leap
		// year, so any week-day or date pattern that can occur is found.
		for (int i = 0; i <= 366; i++, day = day.plusDays(1)) {
			if (!isDueOn(event, day)) continue;
			DateTime best = null;
			for (LocalTime t : event.selectedTimes) {
				// A time in a DST gap moves forward instead of failing
				long local = day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() + t.getMillisOfDay();
				// Midnight of the day in UTC plus the time of day is the wall-clock reading as
				// local millis, which convertLocalToUTC turns into an instant in the zone of now.
				DateTime dt = new DateTime(zone.convertLocalToUTC(local, false), zone);
				// Times need not be sorted; from 10:00 with 08:00 and 12:00 selected, 08:00 is
				// already past and 12:00 is kept.
				if (dt.isAfter(now) && (best == null || dt.isBefore(best))) best = dt;
			}
			if (best != null) return best;
		}
		return null;
	}

	// daysArray starts on Sunday: joda's Monday 1 .. Sunday 7 becomes index 1 .. 6, 0.
	// Date index i is day i+1, so a month without that day never matches.
	private static boolean isDueOn(RecurringEvent event, LocalDate day) {
		if (event.frequency == 1) return event.selectedDays.contains(day.getDayOfWeek() % 7);
		if (event.frequency == 2) return event.selectedDates.contains(day.getDayOfMonth() - 1);
		// Frequency 0, and any other value, is due every day.
		return true;
	}

	/**
	 * One PendingIntent per title (its data and request code), carrying all the receiver needs to
	 * post the notification and rebuild the event.
	 */
	private static PendingIntent getPendingIntent(Context context, RecurringEvent event) {
		// A null title becomes the key "null", so all untitled events share one alarm.
		String key = String.valueOf(event.title);
		Intent intent = new Intent(context, RecurringEventReceiver.class);
		// Intents that differ only in extras count as equal for PendingIntent matching, so the key
		// in the data URI keeps each title's intent distinct and lets cancel find it.
		intent.setData(Uri.fromParts("reminder", key, null));
		intent.putExtra(EXTRA_TITLE, event.title);
		intent.putExtra(EXTRA_DESCRIPTION, event.description);
		intent.putExtra(EXTRA_IS_USED, Boolean.TRUE.equals(event.isUsed));
		intent.putExtra(EXTRA_FREQUENCY, event.frequency.intValue());
		int[] times = new int[event.selectedTimes.size()];
		for (int i = 0; i < times.length; i++) times[i] = event.selectedTimes.get(i).getMillisOfDay();
		intent.putExtra(EXTRA_TIMES, times);
		intent.putExtra(EXTRA_DAYS, toArray(event.selectedDays));
		intent.putExtra(EXTRA_DATES, toArray(event.selectedDates));
		// FLAG_UPDATE_CURRENT writes the new extras into an existing PendingIntent for this key,
		// so the receiver sees the event as last saved.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getBroadcast(context, key.hashCode(), intent, flags);
	}

	private static int[] toArray(List<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) a[i] = list.get(i);
		return a;
	}
}
