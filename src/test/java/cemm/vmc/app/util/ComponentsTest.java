/*
 * Checks small reusable UI pieces and helpers. The picker test mounts a list picker, a date picker
 * and a time picker in turn on a started MainActivity. Each picker's callback adds to one shared
 * list, so the final assertion checks both the reported values and the order they arrived in. The
 * utilities test covers word capitalisation, the long-to-int range check at both bounds, and the
 * calendar URI builder.
 */
package cemm.vmc.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.TestApp;
import cemm.vmc.app.view.ListItemPickerView;
import cemm.vmc.app.view.dialog.DatePickerFragment;
import cemm.vmc.app.view.dialog.TimePickerFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

	@Test
	public void pickersReportThePick() throws Exception {
		MainActivity a = TestApp.start();
		FragmentManager fm = a.getSupportFragmentManager();
		List<Object> got = new ArrayList<Object>();

		ListItemPickerView picker = new ListItemPickerView();
		// The picker has two items, so clicking position 1 should report the Integer 1.
		picker.setListContent("Pick a day", new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] {"Mon", "Tue"}));
		picker.setCompleteListener(got::add);
		fm.beginTransaction().replace(R.id.fragment_container, picker).commit();
		// Running the pending transaction now puts the picker's prompt and list into the view tree
		// before they are looked up.
		fm.executePendingTransactions();
		assertEquals("Pick a day", ((TextView) a.findViewById(R.id.prompt)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);

		DatePickerFragment date = new DatePickerFragment();
		Bundle args = new Bundle();
		// The date fragment reads its starting date as epoch millis under DATE, here noon on 5
		// March 2025.
		args.putLong(DatePickerFragment.DATE, new DateTime(2025, 3, 5, 12, 0).getMillis());
		date.setArguments(args);
		// DatePicker reports months from zero, so March arrives as 2 and the recorded string is
		// "2025-2-5".
		date.setListener((DatePicker v, int y, int mo, int d) -> got.add(y + "-" + mo + "-" + d));
		date.show(fm, "date");
		// The looper is idled so the dialog is showing before its positive button is pressed.
		TestApp.idle();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TimePickerFragment time = new TimePickerFragment();
		time.setLocalTime(new LocalTime(7, 30));
		time.setListener((v, lt) -> got.add(lt));
		time.show(fm, "time");
		TestApp.idle();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(List.of(1, "2025-2-5", new LocalTime(7, 30)), got);
	}

	@Test
	public void utilities() {
		// Outer spaces are trimmed and the inner double space is kept. Each word is lowercased and
		// then given a capital first letter.
		assertEquals("Acetaminophen And  Codeine", StringUtil.capitalizeWords(" aCETAMINOPHEN and  CODEINE "));
		assertEquals(Integer.MAX_VALUE, NumberUtil.safeLongToInt(Integer.MAX_VALUE));
		assertEquals(Integer.MIN_VALUE, NumberUtil.safeLongToInt(Integer.MIN_VALUE));
		// Values one past either int bound throw instead of wrapping, while the bounds themselves
		// pass unchanged.
		assertThrows(IllegalArgumentException.class, () -> NumberUtil.safeLongToInt(Integer.MAX_VALUE + 1L));
		assertThrows(IllegalArgumentException.class, () -> NumberUtil.safeLongToInt(Integer.MIN_VALUE - 1L));
		// A finder with nothing added builds exactly the calendar provider's base content URI.
		assertEquals(CalendarContract.CONTENT_URI, new CalendarURIBuilder().getFinder().get().build());
	}
}
