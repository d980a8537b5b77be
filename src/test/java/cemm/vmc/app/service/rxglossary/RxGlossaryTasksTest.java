/*
 * Tests the drug-name download task and the prescription search task against the shared Model
 * singleton. Both tasks are driven through run, which empties a one-slot result holder, starts the
 * task with a callback that stores its outcome, and polls until that slot is filled. Every
 * callback must therefore deliver a non-null value, or the wait never ends. The download test
 * rewrites the task's stored timestamp to decide whether the next run downloads again. The search
 * test puts drug names into the Model directly and then filters them.
 */
package cemm.vmc.app.service.rxglossary;

import static cemm.vmc.app.TestApp.waitFor;
import static org.junit.Assert.*;

import android.content.Context;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugName;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class RxGlossaryTasksTest {
	Context c = RuntimeEnvironment.getApplication();
	Model model = Model.getInstance(c);
	/**
	 * A one-element array lets the lambda callbacks write the outcome. It is cleared before every
	 * run, so a value left by an earlier task cannot pass for the new one.
	 */
	Object[] result = new Object[1];

	/**
	 * With update true it runs the download and returns its Boolean, ignoring keyword. With update
	 * false it searches for keyword and returns the list of matched drug names.
	 */
	Object run(boolean update, String keyword) throws Exception {
		result[0] = null;
		if (update) {
			new UpdateDrugNamesTask(c, updated -> result[0] = updated).execute();
		} else {
			SearchPrescriptionsParameters sp = new SearchPrescriptionsParameters();
			sp.keyword = keyword;
			new SearchPrescriptionsTask(c, sp, sr -> result[0] = sr.drugNames, false).execute();
		}
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void drugNamesDownloadAtMostEverySevenDays() throws Exception {
		StandInService.start();
		// The first download against StandInService runs, reports true and stores four names.
		assertEquals(true, run(true, null));
		assertEquals(4, model.getDrugNames().size());
		model.updateDrugsNames(new ArrayList<DrugName>());
		// Only six days after the last run, the task reports false and downloads nothing. Both the
		// live list and the cache stay at the zero names set just before.
		model.setTaskTimestamp("UpdateDrugNamesTask", DateTime.now().minusDays(6));
		assertEquals(false, run(true, null));
		assertEquals(0, model.getDrugNames().size());
		assertEquals(0, model.getDrugNamesCached().size());
		// Eight days after the last run, the task downloads again, refills the four names and
		// stamps the timestamp with the current time.
		model.setTaskTimestamp("UpdateDrugNamesTask", DateTime.now().minusDays(8));
		assertEquals(true, run(true, null));
		assertEquals(4, model.getDrugNamesCached().size());
		assertTrue(model.getTaskTimestampByKey("UpdateDrugNamesTask").isAfter(DateTime.now().minusMinutes(1)));
	}

	@Test
	public void searchFiltersLabelsIgnoringCase() throws Exception {
		ArrayList<DrugName> names = new ArrayList<DrugName>();
		for (String s : new String[] {"Amoxicillin", "Ibuprofen", "Lisinopril"}) {
			DrugName dn = new DrugName();
			dn.label = s;
			names.add(dn);
		}
		model.updateDrugsNames(names);
		// An empty keyword keeps all three seeded names.
		assertEquals(3, ((ArrayList<?>) run(false, "")).size());
		// "IN" matches Amoxicillin and Lisinopril in any case, but not Ibuprofen. The seeded order
		// is kept, so Lisinopril comes second.
		ArrayList<?> found = (ArrayList<?>) run(false, "IN");
		assertEquals(2, found.size());
		assertEquals("Lisinopril", ((DrugName) found.get(1)).label);
	}
}
