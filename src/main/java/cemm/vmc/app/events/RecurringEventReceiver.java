/*
 * Handles a fired reminder alarm: onReceive rebuilds the RecurringEvent from the intent extras
 * that RecurringEventUtil wrote, posts a notification from its title and description, then hands
 * the event back to RecurringEventUtil to schedule the next alarm.
 */
package cemm.vmc.app.events;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.joda.time.LocalTime;

/**
 * Receives a RecurringEvent's alarm: posts a notification with the event's title and description
 * and sets the event's next alarm.
 */
public class RecurringEventReceiver extends BroadcastReceiver {

	static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm carries only the intent, so the event is rebuilt from its extras.
		RecurringEvent event = new RecurringEvent();
		event.title = intent.getStringExtra(RecurringEventUtil.EXTRA_TITLE);
		event.description = intent.getStringExtra(RecurringEventUtil.EXTRA_DESCRIPTION);
		event.isUsed = intent.getBooleanExtra(RecurringEventUtil.EXTRA_IS_USED, false);
		event.frequency = intent.getIntExtra(RecurringEventUtil.EXTRA_FREQUENCY, 0);
		// A missing array leaves its list empty; an event without times then gets no next alarm.
		int[] times = intent.getIntArrayExtra(RecurringEventUtil.EXTRA_TIMES);
		int[] days = intent.getIntArrayExtra(RecurringEventUtil.EXTRA_DAYS);
		int[] dates = intent.getIntArrayExtra(RecurringEventUtil.EXTRA_DATES);
		// Times travel as milliseconds of the day, e.g. 30600000 for 08:30.
		if (times != null) for (int t : times) event.selectedTimes.add(LocalTime.fromMillisOfDay(t));
		if (days != null) for (int d : days) event.selectedDays.add(d);
		if (dates != null) for (int d : dates) event.selectedDates.add(d);
		Log.d(this.getClass().getCanonicalName(), "Reminder: " + event.title);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists still leaves a single channel, so
			// this can run on every alarm.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
			.setContentTitle(event.title)
			.setContentText(event.description)
			.setAutoCancel(true);
		// The id comes from the title, so a later reminder with the same title replaces the
		// earlier notification instead of stacking beside it.
		nm.notify(String.valueOf(event.title).hashCode(),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
						? builder.build() : builder.getNotification());

		// Searches from now, so once the alarm time has passed the following occurrence is set.
		RecurringEventUtil.updateRecurringEventAlarm(context, event);
	}
}
