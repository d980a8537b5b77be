/*
 * Holds one reminder's schedule as plain public fields, which RecurringEventUtil reads to compute
 * and set alarms and RecurringEventReceiver refills from an alarm's extras.
 */
package cemm.vmc.app.events;

import cemm.vmc.app.model.vo.IdVo;

import java.util.ArrayList;

import org.joda.time.LocalTime;

/**
 * A reminder that repeats at the selected times: every day (frequency 0), on the selected week
 * days (1, indexes into daysArray) or on the selected dates of the month (2, index i is day i+1).
 */
public class RecurringEvent extends IdVo {

	public String title = null;
	public String description = null;
	/**
	 * Unless this is exactly TRUE, getNextAlarmTime returns null and no alarm is set.
	 */
	public Boolean isUsed = false;
	public Integer frequency = 0;
	public ArrayList<LocalTime> selectedTimes = new ArrayList<LocalTime>();
	public ArrayList<Integer> selectedDays = new ArrayList<Integer>();
	public ArrayList<Integer> selectedDates = new ArrayList<Integer>();

	public RecurringEvent() {
	}
}
