/*
 * Shows the platform time picker in 12-hour mode and reports the chosen hour and minute as a Joda
 * LocalTime through this class's own listener interface. It opens on a time given through
 * setLocalTime before the dialog is built, or else on the current time.
 */
package cemm.vmc.app.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class TimePickerFragment extends DialogFragment implements OnTimeSetListener {

	private OnLocalTimeSetListener listener;
	/**
	 * Only takes effect if set before onCreateDialog runs; once defaulted there, the value is kept
	 * for later rebuilds.
	 */
	private LocalTime localTime = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(localTime == null) {
			localTime = DateTime.now().toLocalTime();
		}
		int hour = localTime.getHourOfDay();
		int minute = localTime.getMinuteOfHour();
		
		// false asks for a 12-hour display, yet onTimeSet still receives hourOfDay in the range 0
		// to 23.
		return new TimePickerDialog(getActivity(), this, hour, minute, false);
	}
	
	public void setLocalTime(LocalTime lt) {
		localTime = lt;
	}
	
	public void setListener(OnLocalTimeSetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The LocalTime built here has zero seconds and milliseconds.
		if(listener != null) listener.onTimeSet(view, new LocalTime(hourOfDay, minute));
	}
	
	public interface OnLocalTimeSetListener {
		public void onTimeSet(TimePicker view, LocalTime lt);
	}

}
