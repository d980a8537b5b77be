/*
 * Robolectric tests of the Model and its storage: first-run seeding, checklist lookups and
 * deletion, drug selections that own reminders, reading back each kind of field, replacing drug
 * names after a re-init, and building tables during an upgrade. Each test gets a Model for the
 * application context through its fields.
 */
package cemm.vmc.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cemm.vmc.app.R;
import cemm.vmc.app.events.RecurringEvent;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.model.vo.lists.CheckListItem;
import cemm.vmc.app.model.vo.lists.CheckListItemGroup;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.model.vo.rx.DrugSelection;
import cemm.vmc.app.storage.VMCOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	Context c = RuntimeEnvironment.getApplication();
	Model m = Model.getInstance(c);

	@Test
	public void firstRunSeedsOnce() {
		// A Model got through a different Context sees the same seeded rows, so seeding did not
		// run twice.
		for (Model model : new Model[] {m, Model.getInstance(new ContextWrapper(c))}) {
			assertEquals(1, (long) model.getUser().id);
			assertTrue(model.getSettings().showVideoAtStartup);
			assertEquals(2, model.getCheckLists().size());
			assertEquals(26, model.getImmunizationSchedules().size());
			ArrayList<Long> groups = new ArrayList<Long>();
			for (CheckListItemGroup g : model.getCheckListItemGroups()) groups.add(g.id);
			assertEquals(4, groups.size());
			ArrayList<CheckListItem> items = model.getCheckListItemsByList(model.getCheckList_DefaultItems());
			assertEquals(47, items.size());
			// Every default item points at one of the four groups.
			for (CheckListItem i : items) assertTrue(groups.contains(i.checklistItemGroupId));
		}
	}

	@Test
	public void keyLookupsAndDeleteCheckListWithItems() {
		CheckList ask = m.getCheckList_AskProvider();
		assertEquals(c.getString(R.string.askProvider), ask.title);
		CheckList def = m.getCheckList_DefaultItems();
		assertEquals(c.getString(R.string.chooseFromList), def.title);
		assertTrue(def.selectable);
		// Two items are added so that the delete must take them with the list.
		m.addCheckListItemToList(ask, new CheckListItem());
		m.addCheckListItemToList(ask, new CheckListItem());
		assertTrue(m.deleteCheckList(ask));
		assertNull(m.getCheckList_AskProvider());
		// The deleted list's items are gone while the 47 default items stay.
		assertEquals(0, m.getCheckListItemsByList(ask).size());
		assertEquals(47, m.getCheckListItemsByList(def).size());
	}

	@Test
	public void deleteDrugSelectionRemovesItsReminder() {
		RecurringEvent re = new RecurringEvent();
		re.title = "Aspirin";
		re.isUsed = true;
		re.selectedTimes.add(new LocalTime(8, 30));
		// Saving a used reminder with a time sets its alarm.
		re = m.saveRecurringEvent(re);
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
		DrugSelection ds = new DrugSelection();
		ds.recurringEventId = re.id;
		m.addDrugSelection(ds);
		assertEquals(re.id, m.getDrugSelectionById(ds.id).recurringEventId);
		// Deleting the selection also deletes its linked reminder and cancels that alarm.
		assertTrue(m.deleteDrugSelection(ds));
		assertNull(m.getRecurringEventById(re.id));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		assertEquals(0, m.getDrugSelections().size());
	}

	@Test
	public void storesAndReadsBackEachFieldKind() {
		RecurringEvent re = new RecurringEvent();
		re.title = "Aspirin";
		re.isUsed = true;
		re.frequency = 2;
		re.selectedTimes.addAll(Arrays.asList(new LocalTime(8, 30), new LocalTime(20, 0)));
		re.selectedDays.addAll(Arrays.asList(1, 3));
		re.selectedDates.add(14);
		RecurringEvent back = m.getRecurringEventById(m.saveRecurringEvent(re).id);
		assertEquals("Aspirin", back.title);
		assertTrue(back.isUsed);
		assertEquals(2, (int) back.frequency);
		// Times, days and dates round-trip with their order.
		assertEquals(re.selectedTimes, back.selectedTimes);
		assertEquals(re.selectedDays, back.selectedDays);
		assertEquals(re.selectedDates, back.selectedDates);
		// A null String reads back as null, whether added or updated.
		assertNull(back.description);
		back.title = null;
		assertNull(m.getRecurringEventById(m.saveRecurringEvent(back).id).title);

		DateTime t1 = new DateTime(2025, 3, 5, 10, 0), t2 = t1.plusDays(7);
		m.setTaskTimestamp("drugs", t1);
		// A second write to the same key replaces the first; an unknown key reads null.
		m.setTaskTimestamp("drugs", t2);
		assertEquals(t2, m.getTaskTimestampByKey("drugs"));
		assertNull(m.getTaskTimestampByKey("other"));
	}

	@Test
	public void drugNamesAreReplacedAfterInitClosedTheDatabase() {
		ArrayList<DrugName> names = new ArrayList<DrugName>();
		for (int i = 0; i < 2; i++) names.add(new DrugName());
		m.updateDrugsNames(names);
		// init cleans up the helper of a Model not yet marked complete.
		Model.init(c);
		// The second update must still reach the database and leave only the new single name.
		m.updateDrugsNames(new ArrayList<DrugName>(names.subList(0, 1)));
		assertEquals(1, m.getDrugNames().size());
	}

	@Test
	public void upgradeBuildsTheTablesInTheDatabaseItIsGiven() {
		VMCOpenHelper helper = new VMCOpenHelper(c);
		// An in-memory database with none of the tables; onUpgrade must create each registered
		// class's table in it, named by the class's simple name and empty.
		SQLiteDatabase older = SQLiteDatabase.create(null);
		helper.onUpgrade(older, 1, 2);
		for (Class<?> clazz : helper.getRegisteredClasses())
			assertEquals(0, DatabaseUtils.queryNumEntries(older, clazz.getSimpleName()));
	}
}
