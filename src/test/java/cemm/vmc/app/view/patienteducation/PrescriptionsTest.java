/*
 * Drives the prescription screens end to end under Robolectric: it adds a drug from the Rx
 * glossary to My Prescriptions, edits its notes and reminder, checks the warnings for incomplete
 * reminders and deletes the drug, then browses and filters the glossary down to one drug's
 * details. Each test checks both what the screen shows and what the shared Model then holds. After
 * each tap it calls idle or waitFor before it reads dialogs, lists or the title.
 */
package cemm.vmc.app.view.patienteducation;

import static cemm.vmc.app.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.events.RecurringEvent;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionsTest {

	/**
	 * Looked up on every call, so it finds the list of the screen now shown rather than one kept
	 * from an earlier screen.
	 */
	static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	/**
	 * Taps child i of the holder layout; on home, index 0 and then 4 leads to My Prescriptions.
	 */
	static void tapHolder(MainActivity a, int i) {
		((ViewGroup) a.findViewById(R.id.holder)).getChildAt(i).performClick();
		idle();
	}

	@Test
	public void myPrescriptionsAddEditDelete() throws Exception {
		MainActivity a = start();
		Model model = Model.getInstance(a);
		tapHolder(a, 0);
		tapHolder(a, 4);
		assertEquals("My Prescriptions", a.getTitle().toString());
		a.findViewById(R.id.add_prescription).performClick();
		assertTrue(top(a) instanceof RxGlossaryView);
		assertEquals("Rx Glossary", a.getTitle().toString());
		// The glossary list is waited for rather than read at once; position 1 is the entry that
		// comes back as Ibuprofen.
		waitFor(() -> list(a).getCount() == 4);
		list(a).performItemClick(null, 1, 0);
		// Picking an entry returns to My Prescriptions, with the entry saved as the first drug
		// selection and shown as the only row.
		waitFor(() -> top(a) instanceof MyPrescriptionsView && list(a).getChildCount() == 1);
		assertEquals("Ibuprofen", model.getDrugSelections().get(0).label);
		View row = list(a).getChildAt(0);
		assertEquals("Ibuprofen", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

		row.performClick();
		idle();
		assertTrue(top(a) instanceof MyPrescriptionsDetailView);
		assertEquals("Ibuprofen", a.getTitle().toString());
		((EditText) a.findViewById(R.id.notes)).setText("with food");
		((ToggleButton) a.findViewById(R.id.reminderIsOn)).setChecked(true);
		// A time cancelled in the picker is not added.
		a.findViewById(R.id.addTime).performClick();
		idle();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		a.findViewById(R.id.addTime).performClick();
		idle();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 8:30 is shown in 12-hour form and stored as 08:30:00.000, as the asserts below check.
		tp.updateTime(8, 30);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("08:30 AM", ((TextView) a.findViewById(R.id.text)).getText().toString());
		((Spinner) a.findViewById(R.id.selectFrequencyType)).setSelection(1);
		idle();
		// Frequency type 1 opens this day picker; positions 0 and 3 give Sunday and Wednesday,
		// which are stored as [0, 3] with frequency 1.
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		ListView dl = (ListView) shadowOf(days).getView();
		dl.performItemClick(null, 0, 0);
		dl.performItemClick(null, 3, 0);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Sunday, Wednesday", ((TextView) a.findViewById(R.id.selectedWeeklyDays)).getText().toString());
		// With a time and days set, saving shows no warning toast and returns to the list.
		a.findViewById(R.id.saveButton).performClick();
		idle();
		assertTrue(top(a) instanceof MyPrescriptionsView);
		assertNull(ShadowToast.getTextOfLatestToast());
		DrugSelection ds = model.getDrugSelections().get(0);
		assertEquals("with food", ds.notes);
		RecurringEvent e = model.getRecurringEventById(ds.recurringEventId);
		// The toggle's state is saved as isUsed on the recurring event that the selection reaches
		// through recurringEventId.
		assertTrue(e.isUsed);
		assertEquals(1, (int) e.frequency);
		assertEquals("[0, 3]", e.selectedDays.toString());
		assertEquals("[08:30:00.000]", e.selectedTimes.toString());

		// A long press opens an item menu; item 0 leads to a confirmation whose positive button
		// removes both the selection and its recurring event.
		list(a).getChildAt(0).performLongClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list(a).getCount());
		assertEquals(0, model.getDrugSelections().size());
		assertNull(model.getRecurringEventById(ds.recurringEventId));
	}

	@Test
	public void saveWarnsWhenUsedReminderLacksTimesDaysOrDates() throws Exception {
		MainActivity a = start();
		Model model = Model.getInstance(a);
		DrugSelection ds = new DrugSelection();
		ds.label = "Lisinopril";
		ds = model.addDrugSelection(ds);
		// Indexed by frequency minus one: type 1 lacks days and type 2 lacks dates, so for f = 2
		// the toast is the times message, then reminderDoesNotHaveDates, then
		// theReminderWillNotFire.
		String[] lacks = {a.getString(R.string.reminderDoesNotHaveDays), a.getString(R.string.reminderDoesNotHaveDates)};
		for (int f = 1; f <= 2; f++) {
			// The detail screen is opened anew for each frequency type, from the same saved
			// selection.
			ViewManager.getInstance(a).showMyPrescriptionDetails(ds);
			idle();
			((ToggleButton) a.findViewById(R.id.reminderIsOn)).setChecked(true);
			((Spinner) a.findViewById(R.id.selectFrequencyType)).setSelection(f);
			idle();
			// Accepts the picker that the frequency type opens without choosing anything, so the
			// reminder has neither times nor days or dates.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			a.findViewById(R.id.saveButton).performClick();
			idle();
			assertEquals(a.getString(R.string.reminderDoesNotHaveTimes) + lacks[f - 1] + a.getString(R.string.theReminderWillNotFire),
					ShadowToast.getTextOfLatestToast());
			// The warning does not stop the save: the event still takes the chosen frequency.
			assertEquals(f, (int) model.getRecurringEventById(ds.recurringEventId).frequency);
		}
	}

	@Test
	public void detailsReusedForADrugWithoutReminderStartANewOne() throws Exception {
		MainActivity a = start();
		Model model = Model.getInstance(a);
		RecurringEvent re = new RecurringEvent();
		re.title = "Lisinopril";
		re = model.saveRecurringEvent(re);
		DrugSelection first = new DrugSelection(), second = new DrugSelection();
		first.label = "Lisinopril";
		first.recurringEventId = re.id;
		second.label = "Metformin";
		model.addDrugSelection(first);
		model.addDrugSelection(second);
		// The screen is opened on first and then given second, which has no recurringEventId;
		// saving must give second a new event instead of writing into first's, whose title stays
		// Lisinopril.
		ViewManager.getInstance(a).showMyPrescriptionDetails(first);
		idle();
		((MyPrescriptionsDetailView) top(a)).setDrugSelection(second);
		a.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals("Lisinopril", model.getRecurringEventById(re.id).title);
		assertNotEquals(re.id, model.getDrugSelectionById(second.id).recurringEventId);
	}

	@Test
	public void rxGlossaryFiltersAndShowsDrugDetails() throws Exception {
		MainActivity a = start();
		shadowOf(a).clickMenuItem(R.id.menu_rx_glossary);
		idle();
		assertEquals("Rx Glossary", a.getTitle().toString());
		waitFor(() -> list(a).getCount() == 4);
		// Back from another screen, the names are shown once, not added again.
		shadowOf(a).clickMenuItem(R.id.menu_lists);
		idle();
		a.getSupportFragmentManager().popBackStackImmediate();
		// The count is read only once the latest dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, list(a).getCount());
		((EditText) a.findViewById(R.id.search_text)).setText("AMOX");
		// AMOX narrows the four entries to the single one for Amoxicillin.
		waitFor(() -> list(a).getCount() == 1);
		list(a).performItemClick(null, 0, 0);
		idle();
		assertTrue(top(a) instanceof RxGlossaryDetailView);
		assertEquals("Amoxicillin", a.getTitle().toString());
		ViewGroup forms = (ViewGroup) a.findViewById(R.id.formslist), links = (ViewGroup) a.findViewById(R.id.linkslist);
		// The forms list is waited for because it fills after the detail screen opens; the second
		// child of forms and of links holds the entry checked.
		waitFor(() -> forms.getChildCount() == 2);
		assertEquals("AMOXICILLIN", ((TextView) a.findViewById(R.id.active_ingredients)).getText().toString());
		assertEquals("CAPSULE;ORAL 500MG", ((TextView) forms.getChildAt(1).findViewById(R.id.text)).getText().toString());
		assertEquals(2, links.getChildCount());
		TextView link = (TextView) links.getChildAt(1).findViewById(R.id.text);
		String url = "http://library.example/rx/900101-letter.pdf";
		assertEquals("Amoxicillin approval letter " + url, link.getText().toString());
		// Tapping a link starts an ACTION_VIEW intent for the URL at the end of its text.
		link.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}
}
