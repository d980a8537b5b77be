/*
 * Edits one prescribed drug's notes and its recurring reminder, then saves both through the model.
 * setDrugSelection, onCreateView and onResume all lead to updateView, which loads or creates the
 * RecurringEvent held in event and rebuilds the time rows and the day and date choices from it.
 * After that, every listener edits that same event in place: the time picker adds or replaces
 * times, the frequency spinner and the two multi-choice dialogs write frequency, selectedDays and
 * selectedDates, and the toggle sets isUsed. Save writes the event first so its id can be stored
 * on the drug selection, then leaves the screen.
 */
package cemm.vmc.app.view.patienteducation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import cemm.vmc.app.R;
import cemm.vmc.app.events.RecurringEvent;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugSelection;
import cemm.vmc.app.view.CompletableFragment;
import cemm.vmc.app.view.dialog.TimePickerFragment;
import cemm.vmc.app.view.dialog.TimePickerFragment.OnLocalTimeSetListener;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MyPrescriptionsDetailView extends CompletableFragment {
	DrugSelection drugSelection;
	/**
	 * The working reminder shared by every listener below; it reaches the model only through
	 * saveDrugSelection.
	 */
	RecurringEvent event;
	
	LayoutInflater inflater = null;
	
	EditText notes;
	LinearLayout reminder;
	ToggleButton reminderIsOn;
	Button addTime;
	LinearLayout times;
	
	ArrayAdapter<String> daysAdapter = null;
	/**
	 * One checked flag per entry of days, at the same index as the string array; updateView builds
	 * it and shares it with the ListManager that toggles it.
	 */
	ArrayList<Boolean> daysSelected = null;
	String[] days = null;
	ArrayAdapter<String> datesAdapter = null;
	ArrayList<Boolean> datesSelected = null;
	String[] dates = null;

	Spinner selectFrequencyType;
	LinearLayout weeklyOptions;
	Button selectWeeklyDays;
	TextView selectedWeeklyDays;
	LinearLayout monthlyOptions;
	Button selectMonthlyDates;
	TextView selectedMonthlyDates;

	Button saveButton;
	Button cancelButton;
	
	/**
	 * Shared by both choosers, so only one selection dialog is open at a time whichever button was
	 * pressed; OK or cancel resets it.
	 */
	private Boolean alertOpen = false;
	
	/**
	 * A 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM.
	 */
	DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm a");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		
		View v = inflater.inflate(R.layout.my_prescriptions_detail_view, container, false);
		
		notes = (EditText) v.findViewById(R.id.notes);
		
		reminder = (LinearLayout) v.findViewById(R.id.reminder);
		
		reminderIsOn  = (ToggleButton) v.findViewById(R.id.reminderIsOn);
		reminderIsOn.setOnCheckedChangeListener(reminderIsOnChangeListener);
		
		addTime = (Button) v.findViewById(R.id.addTime);
		
		times = (LinearLayout) v.findViewById(R.id.times);
		
		days = getActivity().getResources().getStringArray(R.array.daysArray);
		daysAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, days);
		
		dates = getActivity().getResources().getStringArray(R.array.datesArray);
		datesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, dates);

		selectFrequencyType = (Spinner) v.findViewById(R.id.selectFrequencyType);
		selectFrequencyType.setOnItemSelectedListener(selectFrequencyTypeItemSelectedListener);
		
		weeklyOptions = (LinearLayout) v.findViewById(R.id.weeklyOptions);
		selectWeeklyDays = (Button) v.findViewById(R.id.selectWeeklyDays);
		selectedWeeklyDays = (TextView) v.findViewById(R.id.selectedWeeklyDays);
		monthlyOptions = (LinearLayout) v.findViewById(R.id.monthlyOptions);
		selectMonthlyDates = (Button) v.findViewById(R.id.selectMonthlyDates);
		selectedMonthlyDates = (TextView) v.findViewById(R.id.selectedMonthlyDates);

		saveButton = (Button) v.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(saveListener);
		
		cancelButton = (Button) v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(cancelListener);
		
		// Fills the widgets only when a drug was already set; otherwise updateView returns and
		// waits for setDrugSelection.
		updateView();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}
	
	/**
	 * Refreshes at once; updateView returns early while there is no activity, and onCreateView and
	 * onResume call it again, so the selection shows once the view is built.
	 */
	public void setDrugSelection(DrugSelection ds) {
		drugSelection = ds;
		
		updateView();
	}
	
	private void updateView() {
		if (drugSelection == null || getActivity() == null) return;
		
		Model model = getModel();
		if (model == null) return;

		notes.setText(drugSelection.notes);

		// Load the linked reminder, or start a new one if the drug has none yet; an event held for
		// another drug is replaced either way.
		if (event == null || !event.id.equals(drugSelection.recurringEventId)) {
			if (drugSelection.recurringEventId != -1) {
				event = model.getRecurringEventById(drugSelection.recurringEventId);
			} else {
				event = new RecurringEvent();
			}
		}
		
		// Times come first, since updateTimes also sorts and de-duplicates event.selectedTimes in
		// place.
		updateTimes();
		
		// Turns the event's stored day indexes into one flag per entry of days. An index outside
		// 0..days.length-1 gets no flag, and the ListManager built below rewrites
		// event.selectedDays from these flags, so such indexes and repeats are dropped.
		daysSelected = new ArrayList<Boolean>(days.length);
		Boolean b;
		for (int i=0; i<days.length; i++) {
			b = false;
			for (int j=0; j<event.selectedDays.size(); j++) {
				if (event.selectedDays.get(j) == i) b = true;
			}
			daysSelected.add(i, b);
		}
		
		datesSelected = new ArrayList<Boolean>(dates.length);
		for (int i=0; i<dates.length; i++) {
			b = false;
			for (int j=0; j<event.selectedDates.size(); j++) {
				if (event.selectedDates.get(j) == i) b = true;
			}
			datesSelected.add(i, b);
		}

		// A change of checked state runs reminderIsOnChangeListener, which shows or hides the
		// reminder panel and sets up the frequency options.
		reminderIsOn.setChecked(event.isUsed);

		addTime.setOnClickListener(addTimeClickListener);
		
		// New ListManagers are made on each refresh and bound to the current event's lists, so the
		// buttons never write into a reminder that was replaced above.
		selectWeeklyDays.setOnClickListener(new ListManager(getString(R.string.chooseReminderDays), daysAdapter, daysSelected, event.selectedDays, days, selectedWeeklyDays));
		selectMonthlyDates.setOnClickListener(new ListManager(getString(R.string.chooseReminderDates), datesAdapter, datesSelected, event.selectedDates, dates, selectedMonthlyDates));
    }
	
	private void updateTimes() {
		times.removeAllViews();
		
		LocalTime time;

		// Sorting first puts equal times next to each other and makes each row index match its
		// position in the list, which the remove and edit listeners rely on.
		Collections.sort(event.selectedTimes);
		
		// Drop duplicate times while building the list
		SparseIntArray timeDuplicates = new SparseIntArray();
		for (int i=0; i<event.selectedTimes.size(); i++) {
			time = event.selectedTimes.get(i);
			// Times compare by millisecond of day. For example, sorted [08:00, 08:00, 20:00] drops
			// the second 08:00, steps i back, and leaves row 0 as 08:00 and row 1 as 20:00.
			if (timeDuplicates.indexOfKey(time.getMillisOfDay()) > -1) {
				event.selectedTimes.remove(i);
				i--;
				continue;
			}
			
			timeDuplicates.append(time.getMillisOfDay(), 1);

			View timeView = inflater.inflate(R.layout.my_prescriptions_time_item, times, false);
			TextView tv = (TextView) timeView.findViewById(R.id.text);
			Button removeButton = (Button) timeView.findViewById(R.id.remove);
			// Listeners capture the index after any removals, so it points at this time in the
			// compacted list.
			removeButton.setOnClickListener(new RemoveTimeClickListener(i));
			tv.setText(formatter.print(time));
			tv.setOnClickListener(new EditTimeClickListener(i));
			times.addView(timeView);
		}
	}
	
	private void editTime(int pos) {
		TimePickerFragment frag = new TimePickerFragment();
		frag.setListener(new TimeSetListener(pos));
		// -1 opens the picker for a new time, on the current time.
		if (pos >= 0)
			frag.setLocalTime(event.selectedTimes.get(pos));
		// The picker reports back through TimeSetListener, which holds pos.
		frag.show(getActivity().getSupportFragmentManager(), "DATE_PICKER");
	}
	
	// Frequency 0 shows no options, 1 the weekly days, 2 the monthly dates
	private void updateEventDetails() {
		// Keeps the spinner in step with the event; any selection callback this causes carries pos
		// equal to event.frequency, which the spinner listener ignores.
		selectFrequencyType.setSelection(event.frequency);
		if (event.frequency == 0) {
			weeklyOptions.setVisibility(View.GONE);
			monthlyOptions.setVisibility(View.GONE);
		} else if (event.frequency == 1) {
			weeklyOptions.setVisibility(View.VISIBLE);
			monthlyOptions.setVisibility(View.GONE);
		} else if (event.frequency == 2) {
			weeklyOptions.setVisibility(View.GONE);
			monthlyOptions.setVisibility(View.VISIBLE);
		}
	}
	
	private void finished() {
		// Returns to the previous screen by popping the back stack of the view manager's fragment
		// manager.
		getViewManager().getFragmentManager().popBackStack();
	}
	
	private void saveDrugSelection() {
		Model model = getModel();

		// The reminder is titled after the drug label and is saved even when switched off, since
		// isUsed is stored with it.
		event.title = drugSelection.label;
		event.description = getString(R.string.drugReminder) + " " + drugSelection.label;

		// The id on the event the model returns is stored on the drug selection, which lets
		// updateView load this reminder again next time.
		RecurringEvent e = model.saveRecurringEvent(event);
		drugSelection.notes = notes.getText().toString();
		drugSelection.recurringEventId = e.id;
		getModel().updateDrugSelection(drugSelection);
	}
	
	private OnClickListener addTimeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker opens on the current time and the new time is added only when it is set
			// there; the row appears once updateTimes runs, which the picker's callback does.
			editTime(-1);
		}
	};

	private OnItemSelectedListener selectFrequencyTypeItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// Only an actual change acts; a newly chosen weekly or monthly frequency opens its
			// chooser dialog straight away through the matching button.
			if (event.frequency != pos) {
				event.frequency = pos;
				updateEventDetails();
				if (event.frequency == 1) {
					selectWeeklyDays.performClick();
				} else if (event.frequency == 2) {
					selectMonthlyDates.performClick();
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private class TimeSetListener implements OnLocalTimeSetListener {
		int pos;
		public TimeSetListener(int pos) {
			this.pos = pos;
		}
		@Override
		public void onTimeSet(TimePicker view, LocalTime localTime) {
			// Replaces the slot this picker was opened for (adds the time for -1), then re-sorts and
			// rebuilds the rows.
			if (pos < 0)
				event.selectedTimes.add(localTime);
			else
				event.selectedTimes.set(pos, localTime);
			updateTimes();
		}
	}
	
	private class EditTimeClickListener implements OnClickListener {
		int pos;
		public EditTimeClickListener(int pos) {
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			editTime(pos);
		}
	}
	
	private class RemoveTimeClickListener implements OnClickListener {
		int pos;
		public RemoveTimeClickListener(int pos) {
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			// Row indexes match the list because updateTimes sorted it before building the rows;
			// after the removal the rows are rebuilt with fresh indexes.
			ArrayList<LocalTime> times = event.selectedTimes;
			times.remove(pos);
			updateTimes();
		}
	}
	
	/**
	 * Runs one multi-choice dialog over a string array and keeps three things in step: the
	 * per-entry flags in selected, the event's index list voList, and the summary text in
	 * textView.
	 */
	private class ListManager implements OnClickListener {
		String title;
		ListAdapter adapter;
		ArrayList<Boolean> selected;
		ArrayList<Integer> voList;
		String[] textArray;
		TextView textView;
		
		public ListManager(String title, ListAdapter adapter, ArrayList<Boolean> selected, ArrayList<Integer> voList, String[] textArray, TextView textView) {
			this.title = title;
			this.adapter = adapter;
			this.selected = selected;
			this.voList = voList;
			this.textArray = textArray;
			this.textView = textView;
			// Syncs at once, so creating a ListManager rewrites voList from selected and fills the
			// summary before any tap.
			updateTextAndVo();
		}
		
		@Override
		public void onClick(View v) {
			// Blocks a second dialog from either chooser until this one is closed with OK or
			// cancelled.
			if (alertOpen) {
				return;
			}
			
			alertOpen = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
	        ListView list = new ListView(getActivity());
	        list.setBackgroundColor(getResources().getColor(R.color.white));
	        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	        list.setAdapter(adapter);
	        list.setOnItemClickListener(clickListener);
	        if (selected != null) {
		        for (int i=0; i<selected.size(); i++) {
		        	// Restores the checks from selected, since the dialog's ListView is new each
		        	// time.
		        	list.setItemChecked(i, selected.get(i));
		        }
		        builder.setView(list);
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	alertOpen = false;
		            }
		        });
		        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
		            	alertOpen = false;
					}
		        });
		        AlertDialog helpDialog = builder.create();
		        helpDialog.show();
	        }
		}
	
		private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Each tap is applied straight away to selected and to the event list, so OK
					// and cancel both keep what was tapped.
					selected.set(position, !selected.get(position));
					updateTextAndVo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		};
		
		// Copies the checked indexes into the event list and shows them as text
		private void updateTextAndVo() {
			String str = "";
			voList.clear();
			
			int i;
			
			for (i=0; i<selected.size(); i++) {
				if (selected.get(i)) {
					voList.add(i);
				}
			}
			
			// Joins the texts of the chosen indexes. For example, flags [false, true, false, true]
			// give voList [1, 3] and the text textArray[1] + ", " + textArray[3]; with nothing
			// chosen, the text is the none string.
			for (i=0; i<voList.size(); i++) {
				str += textArray[voList.get(i)];
				if (i != voList.size()-1) str += ", ";
			}

			if (str.trim().length() == 0) str = getString(R.string.none);
			
			textView.setText(str);
		}
	}
	
	private OnCheckedChangeListener reminderIsOnChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			// Switching off only hides the settings; times, frequency and day choices stay on the
			// event and are saved with it.
			event.isUsed = isChecked;
			if (isChecked) {
				reminder.setVisibility(View.VISIBLE);
				updateEventDetails();
			} else {
				reminder.setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String error = "";
			// Checks run only for an active reminder and only warn: the messages are joined into
			// one toast, and the save still goes ahead.
			if (event.isUsed) {
				if (event.selectedTimes.size()==0) {
					error += getString(R.string.reminderDoesNotHaveTimes);
				}
				if (event.frequency == 1 && 
					event.selectedDays.size() == 0) {
					error += getString(R.string.reminderDoesNotHaveDays);
				}
				if (event.frequency == 2 && 
					event.selectedDates.size() == 0) {
					error += getString(R.string.reminderDoesNotHaveDates);
				}
				if (error.length() > 0) {
					error += getString(R.string.theReminderWillNotFire);
					Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
				}
			}

			saveDrugSelection();
			
			finished();
		}
	};
	
	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finished();
		}
	};
}
