/*
 * Shows the platform date picker dialog, opening on a millisecond timestamp passed in the
 * arguments or on the current date, and hands the picked date and the dialog's dismissal to
 * listeners set by the caller. The picked date arrives in onDateSet and goes on to the stored
 * listener. Dismissal reaches the stored listener before the base class handles it.
 */
package cemm.vmc.app.view.dialog;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public class DatePickerFragment extends DialogFragment implements OnDateSetListener {
	
	/**
	 * Argument key read in onCreateDialog as epoch milliseconds; when the arguments or this key
	 * are absent, the dialog opens on today.
	 */
	public static final String DATE = "date";
	
	/**
	 * Both listeners may stay null; each callback below checks for null before forwarding.
	 */
	private OnDateSetListener listener = null;
	private OnDismissListener dismissListener = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		DateTime dt = DateTime.now();
		
		Bundle b = getArguments();
		if(b != null) {
			if(b.containsKey(DATE)) {
				long time = b.getLong(DATE);
				dt = new DateTime(time);
			}
		}
		
		int year = dt.getYear();
		// Joda months run 1 to 12, but the dialog takes 0 to 11, so March (3) is passed as 2.
		int month = dt.getMonthOfYear()-1;  //0 - 11
		int day = dt.getDayOfMonth();
		
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}
	
	public void setListener(OnDateSetListener listener) {
		this.listener = listener;
	}
	
	public void setDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month forwarded here is still 0-based, as the dialog reports it.
		if(listener != null) listener.onDateSet(view, year, month, day);
	}
	
}
