/*
 * Robolectric tests of first start: the terms dialog, accepting or denying it, the welcome video
 * over home, and not asking again after acceptance.
 */
package cemm.vmc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import cemm.vmc.app.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTermsAndHome() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The terms dialog appears on a fresh start, before anything is accepted.
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		assertFalse(Model.getInstance(activity).getSettings().hasAcceptedTerms);
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the setting is read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Model.getInstance(activity).getSettings().hasAcceptedTerms);

		// The welcome video is on top of home; Watch later returns to home.
		assertEquals(activity.getString(R.string.welcomeVideo), activity.getTitle().toString());
		activity.findViewById(R.id.watch_later).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.holder);
		// Home holds four buttons, the same four NavigationTest taps.
		assertEquals(4, holder.getChildCount());
	}

	@Test
	public void denyFinishes() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Denying the terms ends the activity rather than showing home.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restartAfterAcceptShowsNoTerms() throws Exception {
		StandInService.start();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Model model = Model.getInstance(first.get());
		// Idles until the stored lastConnectionDate no longer starts with the checked prefix,
		// before the terms are accepted.
		TestApp.waitFor(() -> !model.getSettings().lastConnectionDate.startsWith("1/01/2000"));
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first activity is taken fully through destroy, so the second one starts from the
		// stored settings.
		first.pause().stop().destroy();
		Robolectric.buildActivity(MainActivity.class).setup();
		// No new dialog was created, so the latest one is still the accepted terms dialog.
		assertSame(terms, ShadowAlertDialog.getLatestDialog());
	}
}
