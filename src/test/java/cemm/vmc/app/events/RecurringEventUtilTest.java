/*
 * Tests reminder alarms two ways: through the screens, by saving a prescription reminder, firing
 * its alarm and switching it off; and directly, by feeding fixed times to getNextAlarmTime for
 * each frequency.
 */
package cemm.vmc.app.events;

import static cemm.vmc.app.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ToggleButton;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugSelection;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecurringEventUtilTest {

	@Test
	public void savedReminderSetsAlarmThatNotifiesAndSetsTheNext() throws Exception {
		MainActivity a = start();
		DrugSelection ds = new DrugSelection();
		ds.label = "Ibuprofen";
		ds = Model.getInstance(a).addDrugSelection(ds);
		ViewManager.getInstance(a).showMyPrescriptionDetails(ds);
		idle();
		((ToggleButton) a.findViewById(R.id.reminderIsOn)).setChecked(true);
		// With the reminder switched on, the one time added is 08:30 from the picker, then the
		// detail is saved.
		a.findViewById(R.id.addTime).performClick();
		idle();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(8, 30);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.saveButton).performClick();
		idle();
		DateTime now = DateTime.now(), due = now.withTime(8, 30, 0, 0);
		// The expected alarm is 08:30 today, or tomorrow when that moment has passed.
		if (!due.isAfter(now)) due = due.plusDays(1);
		AlarmManager am = a.getSystemService(AlarmManager.class);
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(due.getMillis(), alarm.getTriggerAtMs());

		// Cancelling first and sending by hand acts as the alarm firing, so any alarm seen
		// afterwards was set by the receiver.
		am.cancel(alarm.operation);
		alarm.operation.send();
		idle();
		Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Ibuprofen", shadowOf(n).getContentTitle().toString());
		assertEquals("Drug Reminder: Ibuprofen", shadowOf(n).getContentText().toString());
		// The receiver ran before 08:30 came, so its search from now finds the same moment again.
		assertEquals(due.getMillis(), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());

		ViewManager.getInstance(a).showMyPrescriptionDetails(ds);
		idle();
		((ToggleButton) a.findViewById(R.id.reminderIsOn)).setChecked(false);
		a.findViewById(R.id.saveButton).performClick();
		idle();
		// Saving with the reminder off leaves no alarm.
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	static DateTime at(int m, int d, int h) {
		// Whole hours in UTC; results compare equal because the search keeps the zone of its now
		// argument.
		return new DateTime(2024, m, d, h, 0, DateTimeZone.UTC);
	}

	@Test
	public void nextAlarmTimeFollowsFrequency() {
		RecurringEvent e = new RecurringEvent();
		e.selectedTimes.addAll(Arrays.asList(new LocalTime(8, 0), new LocalTime(12, 0)));
		// isUsed is still false here, so there is no alarm.
		assertNull(RecurringEventUtil.getNextAlarmTime(e, at(3, 6, 10)));
		e.isUsed = true;
		// daily; 2024-03-06 is a Wednesday
		assertEquals(at(3, 6, 12), RecurringEventUtil.getNextAlarmTime(e, at(3, 6, 10)));
		// After 12:00 both times are past, so the next is 08:00 on the following day.
		assertEquals(at(3, 7, 8), RecurringEventUtil.getNextAlarmTime(e, at(3, 6, 13)));
		// weekly on Sunday (index 0) and Wednesday (3)
		e.frequency = 1;
		e.selectedDays.addAll(Arrays.asList(0, 3));
		// From Wednesday 13:00 both of Wednesday's times are past and Thursday to Saturday are not
		// selected, so Sunday 08:00 is next.
		assertEquals(at(3, 10, 8), RecurringEventUtil.getNextAlarmTime(e, at(3, 6, 13)));
		// monthly on the 31st (index 30): April has none
		e.frequency = 2;
		e.selectedDates.add(30);
		// The loop passes the rest of April and stops at the next month's 31st, at 08:00.
		assertEquals(at(5, 31, 8), RecurringEventUtil.getNextAlarmTime(e, at(4, 10, 10)));
	}
}
