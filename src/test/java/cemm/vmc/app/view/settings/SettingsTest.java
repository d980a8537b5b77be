/*
 * Checks the Settings screen's content update. One test runs a sync that must add, rename back and
 * remove conditions and medical animations by guid; the other runs failed syncs that must leave
 * the model and the last connection date as they were. Each test starts a fresh app and waits for
 * its startup sync to finish. It then sets lastConnectionDate and taps the update entry through
 * updateFrom.
 */
package cemm.vmc.app.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.TestApp;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.Condition;
import cemm.vmc.app.model.vo.MedicalAnimation;
import cemm.vmc.app.model.vo.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The date the app holds before its first sync; a change away from it shows that the startup
	 * sync is done, and updateFrom sends it again to ask for items modified since then.
	 */
	private static final String FIRST = "1/01/2000 00:00:00 AM";
	private MainActivity activity;
	private Model model;

	/** Starts the app, lets its startup sync finish and opens Settings from home. */
	@Before
	public void openSettings() throws Exception {
		activity = TestApp.start();
		model = Model.getInstance(activity);
		// Waiting for the date to change keeps the startup sync from running into the changes the
		// tests make.
		TestApp.waitFor(() -> !FIRST.equals(model.getSettings().lastConnectionDate));
		((ViewGroup) activity.findViewById(R.id.holder)).getChildAt(3).performClick();
		TestApp.idle();
		assertTrue(TestApp.top(activity) instanceof SettingsView);
		assertEquals(activity.getString(R.string.settings), activity.getTitle().toString());
	}

	private void updateFrom(String date, int toast) throws Exception {
		Settings settings = model.getSettings();
		settings.lastConnectionDate = date;
		model.updateSettings(settings);
		// Counted before tapping child 0 of the settings holder, the update entry, so that only a
		// toast raised by this update ends the wait and not one shown earlier.
		int shown = ShadowToast.shownToastCount();
		((ViewGroup) TestApp.top(activity).getView().findViewById(R.id.holder)).getChildAt(0).performClick();
		TestApp.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private List<String> conditions() {
		return model.getConditions().stream().map(c -> c.name).collect(Collectors.toList());
	}

	@Test
	public void updateContentAddsUpdatesAndDeletesByGuid() throws Exception {
		List<Condition> conditions = model.getConditions();
		Condition asthma = conditions.get(0);
		asthma.name = "Old";
		model.updateCondition(asthma);
		// Each kind gets one renamed item, one deleted item and one item with an unknown guid, so
		// the sync must update, re-add and remove.
		model.deleteCondition(conditions.get(2));
		Condition gone = new Condition();
		gone.guid = "gone";
		model.addCondition(gone);
		List<MedicalAnimation> animations = model.getMedicalAnimations();
		MedicalAnimation knee = animations.get(1);
		knee.name = "Old";
		model.updateMedicalAnimation(knee);
		model.deleteMedicalAnimation(animations.get(0));
		MedicalAnimation goneAnimation = new MedicalAnimation();
		goneAnimation.guid = "gone";
		model.addMedicalAnimation(goneAnimation);

		updateFrom(FIRST, R.string.contentHasBeenUpdated);
		// Asthma is renamed back and keeps its id, the deleted condition comes back and the
		// condition with guid gone is removed.
		assertEquals(Arrays.asList("Asthma", "Migraine", "Seasonal Allergies"), conditions());
		assertEquals(asthma.id, model.getConditions().get(0).id);
		animations = model.getMedicalAnimations();
		assertEquals(2, animations.size());
		assertEquals("How the Heart Works", animations.get(0).name);
		assertEquals("Knee Arthroscopy", animations.get(1).name);
		assertEquals(knee.id, animations.get(1).id);
		// The date is replaced by the service's answer time in M/d/yyyy h:mm:ss AM form.
		assertTrue(model.getSettings().lastConnectionDate.matches("\\d+/\\d+/\\d{4} \\d+:\\d\\d:\\d\\d [AP]M"));
	}

	@Test
	public void failedUpdateKeepsModelAndDate() throws Exception {
		Condition gone = new Condition();
		gone.guid = "gone";
		gone.name = "Gone";
		model.addCondition(gone);
		List<String> before = conditions();
		// The service refuses a date it cannot read (400): a failed sync that changes nothing.
		updateFrom("bad", R.string.errorWhileUpdatingContent);
		assertEquals(before, conditions());
		assertEquals("bad", model.getSettings().lastConnectionDate);
		// Requests are now answered 200 with a body that is not JSON; the finally turns the
		// JVM-wide switch off so later tests get normal answers.
		StandInService.answerBroken(true);
		try {
			updateFrom(FIRST, R.string.errorWhileUpdatingContent);
		} finally {
			StandInService.answerBroken(false);
		}
		assertEquals(before, conditions());
		// The failed sync keeps the date it started from.
		assertEquals(FIRST, model.getSettings().lastConnectionDate);
	}
}
