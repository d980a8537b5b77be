/*
 * Shared Robolectric helpers: start() brings MainActivity to home with the terms accepted, idle()
 * runs all posted main-looper work, waitFor() repeats idle until a condition holds, and top()
 * reads the fragment in the container.
 */
package cemm.vmc.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.service.StandInService;

/** Test helper: starts the stand-in service and the app as its users do. */
public class TestApp {

	/** The controller of the activity that start() built last, to rotate it. */
	public static ActivityController<MainActivity> controller;

	/** Starts MainActivity, accepts the terms and returns to home. */
	public static MainActivity start() throws Exception {
		StandInService.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Accepts the terms dialog that a fresh start shows.
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// showRoot(null) pops the welcome video, so home is on top when the test begins.
		ViewManager.getInstance(activity).showRoot(null);
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			// A null result counts as false.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// fail throws, which ends the loop.
				fail("condition not met in time");
			}
			// The short sleep gives other threads time before the looper is idled again.
			Thread.sleep(10);
		}
	}

	/** The fragment on top of the container. */
	public static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
